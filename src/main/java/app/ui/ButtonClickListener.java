/*
 * Dialog button listener that dismisses the dialog and runs an optional action in an order set by
 * mode: 0 dismisses first, 1 runs first, and any other value also clears DialogUtil.busy before
 * running.
 */
package app.ui;

import android.content.DialogInterface;

import app.model.DialogUtil;

public final class ButtonClickListener
implements DialogInterface.OnClickListener
{
	public final Runnable action;
	public final int mode;

	public ButtonClickListener(Runnable action, int mode)
	{
		this.mode = mode;
		this.action = action;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch(this.mode)
		{
			default:
				dialog.dismiss();
	  		DialogUtil.busy = false;
	  		if(this.action != null)
	  			this.action.run();
	  		break;
	  	case 1:
	  		if(this.action != null)
	  			this.action.run();
	  		dialog.dismiss();
	  		break;
	  	case 0:
	  		dialog.dismiss();
	  		if(this.action != null)
	  			this.action.run();
	  		break;
		}
	}
}
