/*
 * Builds one alert whose message fills R.string.pay_guide with the guide line, key message and
 * number, in that order, with an EditText under it. The positive button passes the typed text and
 * dataId to Authority.checkActiveCode.
 */
package zalletro.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import zalletro.R;
import zalletro.auth.Authority;

/**
 * The pay dialog: how to buy an activation code by SMS, and a field to enter it.
 */
public class DialogManager {
	/**
	 * The activity that hosts and supplies strings for every dialog this object shows.
	 */
	private Activity act;

	public DialogManager(Activity act) {
		this.act = act;
	}

	public void showPayDialog(final Authority aut, String guideLine, int numId,
			String keyMessage, final String dataId) {
		// A new field for each dialog, so each button reads only its own dialog's text.
		final EditText etCode = new EditText(act);
		new AlertDialog.Builder(act)
				.setMessage(act.getString(R.string.pay_guide, guideLine, keyMessage, numId))
				.setView(etCode)
				.setPositiveButton(R.string.activate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is passed exactly as typed, with no trimming and no empty
						// check.
						aut.checkActiveCode(etCode.getText().toString(), dataId);
					}
				}).show();
	}
}
