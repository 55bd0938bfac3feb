/*
 * Holds a lookup table from each UserObject.Type constant's ordinal to a fixed case number, filled
 * once when the class loads. GUEST maps to 1 and so on through PREVIEW_FREE, which maps to 6. Any
 * other constant keeps 0.
 */
package app.db;

import com.ralrorel.app.data.UserObject;

// Maps UserObject.Type constants to switch case indices.
public abstract class UserTypeSwitchMap2 {
    /**
     * Sized from the enum's current constant count, so indexing by any existing ordinal stays in
     * range.
     */
    public static final int[] $SwitchMap$com$ralrorel$app$data$UserObject$Type = new int[UserObject.Type.values().length];

    static {
        // A constant absent at run time raises NoSuchFieldError. The error is caught, so that
        // constant's case number is simply not set.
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
