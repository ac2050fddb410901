/*
 * Shows an untitled, indeterminate progress dialog and returns it so the caller can dismiss it.
 */
package zalletro.dialog;

import android.app.Activity;
import android.app.ProgressDialog;

public class ProgressDialogManager {

	public static ProgressDialog showProgressDialog(Activity act, int resId) {
		return ProgressDialog.show(act, null, act.getString(resId), true);
	}
}
