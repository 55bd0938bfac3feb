/*
 * Lookup table that turns each UserObject.Type constant's ordinal into a fixed case number from 1
 * to 6, so a switch on these numbers keeps its meaning even if the enum's declaration order
 * changes.
 */
package app.ui.list;

import com.ralrorel.app.data.UserObject;

public abstract class UserTypeOrdinals {
        /**
         * Sized to the enum's constant count; any constant not listed below maps to 0.
         */
        public static final int[] $SwitchMap$com$ralrorel$app$data$UserObject$Type = new int[UserObject.Type.values().length];

        static {
                // Each entry sits in its own try so a constant missing from the enum at run time
                // raises NoSuchFieldError only for that entry, and the rest of the table is still
                // filled.
                try {
                        $SwitchMap$com$ralrorel$app$data$UserObject$Type[UserObject.Type.FREE.ordinal()] = 1;
                } catch (NoSuchFieldError e) {}
                try {
                        $SwitchMap$com$ralrorel$app$data$UserObject$Type[UserObject.Type.GUEST.ordinal()] = 2;
                } catch (NoSuchFieldError e) {}
                try {
                        $SwitchMap$com$ralrorel$app$data$UserObject$Type[UserObject.Type.PREVIEW_FREE.ordinal()] = 3;
                } catch (NoSuchFieldError e) {}
                try {
                        $SwitchMap$com$ralrorel$app$data$UserObject$Type[UserObject.Type.NON_PAID.ordinal()] = 4;
                } catch (NoSuchFieldError e) {}
                try {
                        $SwitchMap$com$ralrorel$app$data$UserObject$Type[UserObject.Type.PAID.ordinal()] = 5;
                } catch (NoSuchFieldError e) {}
                try {
                        $SwitchMap$com$ralrorel$app$data$UserObject$Type[UserObject.Type.PREVIEW_PAID.ordinal()] = 6;
                } catch (NoSuchFieldError e) {}
        }
}
