/*
 * Runs activation and update requests against a remote service through the shared TamKhongSDK,
 * showing a loading dialog while each request is pending and dismissing it in both callbacks. The
 * two activation checks read an ActiveStatus result, record success in the local database through
 * DatabaseDAO and report the outcome in an alert dialog. Guide and update-code results are not
 * interpreted here; they are passed as raw objects to the forceAction of the IAuthorization the
 * caller supplies. Errors show an alert built from the response code, except in getUpdateCode,
 * where no-connection errors are dropped.
 */
package zalletro.auth;

import android.app.Activity;
import android.app.ProgressDialog;

import zalletro.R;
import zalletro.core.TamKhongSDK;
import zalletro.dao.DatabaseDAO;
import zalletro.dialog.AlertDialogManager;
import zalletro.dialog.ProgressDialogManager;
import zalletro.entity.ActiveStatus;
import zalletro.handler.GetRequestHandler;

public class Authority implements IAuthorization {
	private Activity act;
	private TamKhongSDK tamKhongSDK;

	public Authority(Activity act) {
		this.act = act;
		// The SDK is a process-wide singleton, so building an Authority replaces its context with
		// this activity for every other user of it.
		this.tamKhongSDK = TamKhongSDK.getInstance().init(this.act);
	}

	@Override
	public void checkActiveStatus(final String userInput) {
		// The dialog is captured by both callbacks so that either outcome closes it; the isShowing
		// check skips a dialog that is already closed.
		final ProgressDialog pDialog = ProgressDialogManager
				.showProgressDialog(act, R.string.loading);
		tamKhongSDK.getActiveStatus("/GetActiveStatus", userInput,
				new GetRequestHandler() {

					@Override
					public void onGetRequestSuccess(Object obj) {
						if (pDialog.isShowing()) {
							pDialog.dismiss();
						}
						ActiveStatus acs = (ActiveStatus) obj;
						// The status is upper-cased first, so "true", "True" and "TRUE" all count
						// as active; any other text takes the else branch.
						if ("TRUE".equals(acs.getActiveStatus().toUpperCase())) {
							DatabaseDAO dbDao = DatabaseDAO.getInstance()
									.init(act);
							// setIsActive clears the active table and then writes a single "true"
							// row.
							dbDao.setIsActive();
							AlertDialogManager.showDialog(
									R.string.correctActiveCode, act);
						} else {
							// When the status is not true, the server's active-code field is shown
							// as the message.
							AlertDialogManager.showDialog(
									acs.getActiveCode(), act);
						}
					}

					@Override
					public void onGetRequestError(int responseCode) {
						if (pDialog.isShowing()) {
							pDialog.dismiss();
						}
						// Code -101 selects the internet-connection alert; any other code is shown
						// with the network error text, so 500 gives "Lỗi: 500 " followed by that
						// text.
						if (-101 == responseCode) {
							AlertDialogManager.showDialog(
									R.string.alert_internet_connect, act);
						} else {
							AlertDialogManager.showDialog("Lỗi: "
									+ responseCode + " "
									+ act.getString(R.string.network_error), act);
						}
					}
				});
	}

	@Override
	public void checkActiveCode(final String userInput, final String dataId) {
		final ProgressDialog pDialog = ProgressDialogManager
				.showProgressDialog(act, R.string.loading);
		// This uses the same endpoint and success test as checkActiveStatus; only the stored
		// result differs.
		tamKhongSDK.getActiveStatus("/GetActiveStatus", userInput,
				new GetRequestHandler() {

					@Override
					public void onGetRequestSuccess(Object obj) {
						if (pDialog.isShowing()) {
							pDialog.dismiss();
						}
						ActiveStatus acs = (ActiveStatus) obj;
						if ("TRUE".equals(acs.getActiveStatus().toUpperCase())) {
							DatabaseDAO dbDao = DatabaseDAO.getInstance()
									.init(act);
							// Unlike setIsActive, this appends a row without clearing the table,
							// with userInput as the code and dataId in the status column.
							dbDao.setActiveCode(userInput, dataId);
							AlertDialogManager.showDialog(
									R.string.correctActiveCode, act);
						} else {
							AlertDialogManager.showDialog(
									acs.getActiveCode(), act);
						}
					}

					@Override
					public void onGetRequestError(int responseCode) {
						if (pDialog.isShowing()) {
							pDialog.dismiss();
						}
						if (-101 == responseCode) {
							AlertDialogManager.showDialog(
									R.string.alert_internet_connect, act);
						} else {
							AlertDialogManager.showDialog("Lỗi: "
									+ responseCode + " "
									+ act.getString(R.string.network_error), act);
						}
					}
				});
	}

	@Override
	public void forceAction(Object obj) {
		//Override this method
	}

	/**
	 * The "/GetSMSNum" result is passed untyped to authori.forceAction, which must cast it to the
	 * expected type.
	 */
	public void getActiveGuide(final IAuthorization authori) {

		final ProgressDialog pDialog = ProgressDialogManager
				.showProgressDialog(act, R.string.loading);
		tamKhongSDK.getActiveGuide("/GetSMSNum",
				new GetRequestHandler() {

					@Override
					public void onGetRequestSuccess(Object obj) {
						if (pDialog.isShowing()) {
							pDialog.dismiss();
						}
						authori.forceAction(obj);
					}

					@Override
					public void onGetRequestError(int responseCode) {
						if (pDialog.isShowing()) {
							pDialog.dismiss();
						}
						if (-101 == responseCode) {
							AlertDialogManager.showDialog(
									R.string.alert_internet_connect, act);
						} else {
							AlertDialogManager.showDialog("Lỗi: "
									+ responseCode + " "
									+ act.getString(R.string.network_error), act);
						}

					}
				});
	}

	/**
	 * The callback only dismisses the dialog and forwards the result; storing it is left to
	 * authori.forceAction.
	 */
	public void getUpdateCode(String updateDate,
			final IAuthorization authori) {
		final ProgressDialog pDialog = ProgressDialogManager
				.showProgressDialog(act, R.string.loading);

		tamKhongSDK.getUpdateCode("/GetUpdateCode", updateDate,
				new GetRequestHandler() {

					@Override
					public void onGetRequestSuccess(Object obj) {
						if (pDialog.isShowing()) {
							pDialog.dismiss();
						}
						authori.forceAction(obj);
					}

					@Override
					public void onGetRequestError(int responseCode) {
						if (pDialog.isShowing()) {
							pDialog.dismiss();
						}
						// no connection is ignored silently here
						if (-101 != responseCode) {
							AlertDialogManager.showDialog("Lỗi: "
									+ responseCode + " "
									+ act.getString(R.string.network_error), act);
						}

					}
				});
	}
}
