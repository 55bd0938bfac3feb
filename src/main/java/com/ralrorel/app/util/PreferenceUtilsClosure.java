/*
 * Gson TypeToken subclass that keeps the ArrayList<HumanDbBook> type argument available at
 * runtime.
 */
package com.ralrorel.app.util;

import com.google.gson.reflect.TypeToken;
import com.ralrorel.app.data.pojo.HumanDbBook;

import java.util.ArrayList;

class PreferenceUtilsClosure extends TypeToken<ArrayList<HumanDbBook>> {
    public PreferenceUtilsClosure() {}
}
