/*
 * Runs an optional action when a dialog is dismissed; with a null action, dismissal does nothing
 * extra.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissRunnableListener
implements DialogInterface.OnDismissListener
{
	public final Runnable action;

	public DismissRunnableListener(Runnable r)
	{
		this.action = r;
	}

	@Override
	public final void onDismiss(DialogInterface dialog)
	{
		if(this.action != null)
			this.action.run();
	}
}
