/*
 * Builds a static table from each UserObject.Type ordinal to a case number: PAID 1, PREVIEW_FREE
 * 2, PREVIEW_PAID 3, and 0 for every other type. Each NoSuchFieldError is swallowed, so a missing
 * constant just leaves its slot at 0.
 */
package app.ui.list;

import com.ralrorel.app.data.UserObject;

public abstract class PaidUserTypeSwitchMap {
    public static final int[] $SwitchMap$com$ralrorel$app$data$UserObject$Type;

    static {
        int[] switchMap = new int[UserObject.Type.values().length];
        $SwitchMap$com$ralrorel$app$data$UserObject$Type = switchMap;
        try {
            switchMap[UserObject.Type.PAID.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap[UserObject.Type.PREVIEW_FREE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            switchMap[UserObject.Type.PREVIEW_PAID.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
