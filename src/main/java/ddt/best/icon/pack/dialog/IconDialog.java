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

import com.afollestad.materialdialogs.f;
import com.afollestad.materialdialogs.i;

import ddt.best.icon.pack.R;

public final class IconDialog extends DialogFragment {
	public String iconName;
	public int iconRes;

	@SuppressLint("InflateParams")
	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		View inflate = null;
		try {
			inflate = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_icon, null);

		} catch (final InflateException e) {
			throw new IllegalStateException(
					"This device does not support Web Views.");
		}
		// Read from arguments on every create, so the fields are restored after the fragment is
		// recreated.
		iconName = getArguments().getString("icon_name");
		iconRes = getArguments().getInt("icon");

		final f.a materialDialog = new f.a(getActivity())
				.a(inflate, false)
				.e(getArguments().getBoolean("dark_theme") ? i.b : i.a)
				.b(R.string.close)
				.a(new f.j() {

					@Override
					public void a(f dialog) {
						dialog.dismiss();

					}

				});
		final f m = materialDialog.e();
		final View view = m.f();
		final TextView tvName = (TextView) view.findViewById(R.id.icon_name);
		final ImageView imageView = (ImageView) view.findViewById(R.id.icon);

		tvName.setText(iconName);
		imageView.setImageResource(iconRes);
		return m;
	}

	/**
	 * The keys here must match those read in onCreateDialog.
	 */
	public static IconDialog newInstance(final boolean isDarkMode, String name,
			int res) {
		final IconDialog frg = new IconDialog();
		Bundle args;
		args = new Bundle();
		args.putBoolean("dark_theme", isDarkMode);
		args.putString("icon_name", name);
		args.putInt("icon", res);
		frg.setArguments(args);
		return frg;
	}
}
