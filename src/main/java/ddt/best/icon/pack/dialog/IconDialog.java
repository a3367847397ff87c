/*
 * Shows one icon and its name with a close button. newInstance stores the name, drawable resource
 * id and theme flag in the arguments. onCreateDialog reads them into the public fields and binds
 * them to the inflated views.
 */
package ddt.best.icon.pack.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import ddt.best.icon.pack.R;

public final class IconDialog extends DialogFragment {
	public String iconName;
	public int iconRes;

	@SuppressLint("InflateParams")
	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		View customView = null;
		// Any inflation failure is turned into an IllegalStateException.
		try {
			customView = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_icon, null);

		} catch (final InflateException e) {
			throw new IllegalStateException(
					"This device does not support Web Views.");
		}
		// These are read back from the arguments on each creation, so the values come back after
		// the fragment is recreated.
		iconName = getArguments().getString("icon_name");
		iconRes = getArguments().getInt("icon");

		final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
				.customView(customView, false)
				.theme(getArguments().getBoolean("dark_theme") ? Theme.DARK : Theme.LIGHT)
				.positiveText(R.string.close)
				.onPositive(new MaterialDialog.SingleButtonCallback() {

					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						dialog.dismiss();

					}

				});
		final MaterialDialog materialDialog = builder.build();
		final View view = materialDialog.getCustomView();
		final TextView tvName = (TextView) view.findViewById(R.id.icon_name);
		final ImageView imageView = (ImageView) view.findViewById(R.id.icon);

		tvName.setText(iconName);
		imageView.setImageResource(iconRes);
		return materialDialog;
	}

	public static IconDialog newInstance(final boolean isDarkMode, String name,
			int res) {
		final IconDialog frg = new IconDialog();
		Bundle args = new Bundle();
		args.putBoolean("dark_theme", isDarkMode);
		args.putString("icon_name", name);
		args.putInt("icon", res);
		frg.setArguments(args);
		return frg;
	}
}
