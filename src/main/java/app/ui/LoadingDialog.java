/*
 * Dialog created with a fixed theme and content layout, both given as resource ids.
 */
package app.ui;

import android.app.Dialog;
import android.content.Context;

public final class LoadingDialog extends Dialog
{
    public LoadingDialog(Context context)
    {
        super(context, 2131952022);
        setContentView(2131558658);
    }
}
