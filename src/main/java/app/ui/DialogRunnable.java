/*
 * Creates and shows a dialog from an AlertDialog.Builder, with mode choosing how. Mode 0 ignores
 * outside touches, dismisses on the back key and prints any exception. Mode 1 lets outside touches
 * cancel it. Modes 2 and 3 show it without catching exceptions, and 3 skips a null dialog. Mode 4
 * and any other value skip null and print exceptions.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;

public final class DialogRunnable
implements Runnable
{
	public final AlertDialog.Builder builder;
	public final int mode;

	public DialogRunnable(AlertDialog.Builder builder1, int paramInt)
	{
		this.mode = paramInt;
		this.builder = builder1;
	}

	@Override
	public final void run()
	{
		switch (this.mode)
		{
			default:
				try
				{
					Dialog dialog = this.builder.create();
					if(dialog != null)
						dialog.show();
				} catch (Exception exception2) {
					exception2.printStackTrace();
				}
				return;
			case 0:
				try
				{
					AlertDialog alertdialog = this.builder.create();
					if(alertdialog != null)
					{
						alertdialog.setCanceledOnTouchOutside(false);
						alertdialog.setOnKeyListener(new DismissOnBackListener(alertdialog));
						alertdialog.show();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
				return;
			case 1:
			{
				Dialog dialog = this.builder.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
				return;
			}
			case 2:
				// There is no null check or catch here, so a failure reaches the caller.
				this.builder.create().show();
				return;
			case 3:
			{
				Dialog dialog = this.builder.create();
				if(dialog != null)
					dialog.show();
				return;
			}
			case 4:
				try
				{
					Dialog dialog = this.builder.create();
					if(dialog != null)
						dialog.show();
				} catch (Exception exception1) {
					exception1.printStackTrace();
				}
				return;
		}
	}
}
