/*
 * Fills two static int tables once at class load. The AlertType table, sized to
 * AlertType.allValues(), maps slots 5, 10 and 11 to 1, 2 and 3. The UserObject.Type table maps
 * each listed type's ordinal to 1 through 6 in the order GUEST, PAID, PREVIEW_PAID, FREE,
 * NON_PAID, PREVIEW_FREE. Slots not written stay 0, and each write ignores a NoSuchFieldError.
 */
package com.ralrorel.app.activity;

import com.ralrorel.app.data.UserObject;

import dialog.AlertType;

class CategoryActivity$26 {
    static final int[] $SwitchMap$com$ralrorel$app$dialog$AlertType = new int[AlertType.allValues().length];
    static final int[] $SwitchMap$com$ralrorel$app$data$UserObject$Type;

    static {
        try {
            $SwitchMap$com$ralrorel$app$dialog$AlertType[5] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ralrorel$app$dialog$AlertType[10] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ralrorel$app$dialog$AlertType[11] = 3;
        } catch (NoSuchFieldError e) {}
        // Sized by Type.values() so every ordinal has a slot. Unlike the AlertType table, it is
        // created inside the static block.
        $SwitchMap$com$ralrorel$app$data$UserObject$Type = new int[UserObject.Type.values().length];
        try {
            $SwitchMap$com$ralrorel$app$data$UserObject$Type[UserObject.Type.GUEST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ralrorel$app$data$UserObject$Type[UserObject.Type.PAID.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ralrorel$app$data$UserObject$Type[UserObject.Type.PREVIEW_PAID.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ralrorel$app$data$UserObject$Type[UserObject.Type.FREE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ralrorel$app$data$UserObject$Type[UserObject.Type.NON_PAID.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$ralrorel$app$data$UserObject$Type[UserObject.Type.PREVIEW_FREE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
    }
}
