/*
 * Wraps a spinner ProgressDialog in a fragment. The user cannot dismiss it with the back button or
 * an outside touch, so the code holding the public progressDialog field has to close it. That
 * field stays null until onCreateDialog runs.
 */
package ddt.best.icon.pack.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

public final class ProgressDialogFragment extends DialogFragment {

	public ProgressDialog progressDialog;

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("Getting Icons Ready for Send");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		return progressDialog;
	}
}
