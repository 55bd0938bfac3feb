/*
 * Holds a static int table sized to the count of AlertType.allValues(), filled once at class load.
 * Slots 17, 18 and 10 map to 1, 2 and 3 and every other slot stays 0; each write ignores a
 * NoSuchFieldError.
 */
package com.ralrorel.app.activity;

import dialog.AlertType;

class AutoCollectActivity$14 {
    static final int[] $SwitchMap$com$ralrorel$app$dialog$AlertType = new int[AlertType.allValues().length];

    static {
        try {
            $SwitchMap$com$ralrorel$app$dialog$AlertType[17] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ralrorel$app$dialog$AlertType[18] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ralrorel$app$dialog$AlertType[10] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
