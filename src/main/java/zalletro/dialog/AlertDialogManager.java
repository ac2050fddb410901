/*
 * Static helpers that build and show an AlertDialog at once. Each has a message and a single OK
 * button, and no reference to the dialog is returned.
 */
package zalletro.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows a message in an alert with one OK button.
 */
public class AlertDialogManager {

	public static void showDialog(int resId, Activity act) {
		// Resolves the string on the activity and then reuses the String overload.
		showDialog(act.getString(resId), act);
	}

	public static void showDialog(String message, Activity act) {
		new AlertDialog.Builder(act).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public static void showPositiveDialog(int resId,
			DialogInterface.OnClickListener listener, Activity act) {
		// Unlike showDialog, the listener runs when OK is pressed; showDialog's null listener only
		// dismisses.
		new AlertDialog.Builder(act).setMessage(resId)
				.setPositiveButton(android.R.string.ok, listener).show();
	}
}
