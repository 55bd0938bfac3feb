/*
 * Holds a static int table sized to the count of AlertType.allValues(), filled once at class load.
 * Slots 10, 4 and 14 map to 1, 2 and 3 and every other slot stays 0; each write ignores a
 * NoSuchFieldError.
 */
package com.ralrorel.app.activity;

import dialog.AlertType;

class CustomActivity$37 {
    static final int[] $SwitchMap$com$ralrorel$app$dialog$AlertType = new int[AlertType.allValues().length];

    static {
        try {
            $SwitchMap$com$ralrorel$app$dialog$AlertType[10] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ralrorel$app$dialog$AlertType[4] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ralrorel$app$dialog$AlertType[14] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
