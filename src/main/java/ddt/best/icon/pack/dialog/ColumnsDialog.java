package ddt.best.icon.pack.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.afollestad.materialdialogs.f;
import com.afollestad.materialdialogs.i;

import ddt.best.icon.pack.Analytics;
import ddt.best.icon.pack.R;
import ddt.best.icon.pack.util.LayoutUtil;

public final class ColumnsDialog extends DialogFragment {

	@SuppressLint("InflateParams")
	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		return new f.a(getActivity())
				.a("Columns")
				.a(getResources().getStringArray(R.array.column_options))
				.b("How many Columns would you like to view wallpapers")
				.a(getArguments().getInt("current"), new f.g() {

					@Override
					public boolean a(final f dialog, final int which) {
						Analytics.getInstance()
								.getTracker(Analytics.TrackerTarget.APP)
								.a(new com.google.android.gms.analytics.f.a("UX", "Wallpaper Column Change")
										.a(Integer.toString(which)).a());
						// Index 0 maps to 1 column, 1 to 2, and any other index to 3.
						if (which == 0) {
							LayoutUtil.setWallpaperColumns(getActivity(), 1);
						} else if (which == 1) {
							LayoutUtil.setWallpaperColumns(getActivity(), 2);
						} else {
							LayoutUtil.setWallpaperColumns(getActivity(), 3);
						}

						Fragment frg;
						frg = getFragmentManager().findFragmentByTag("wallpaper");
						final FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						// Detaching and reattaching the "wallpaper" fragment rebuilds its view so
						// the new column count takes effect.
						ft.detach(frg);
						ft.attach(frg);
						ft.commit();
						dialog.dismiss();

						return true;

					}
				})
				.c(getString(R.string.okay))
				.e(getArguments().getBoolean("dark_theme") ? i.b : i.a).e();
	}

	public static ColumnsDialog newInstance(final boolean isDarkMode,int current) {
		final ColumnsDialog dialog = new ColumnsDialog();
		Bundle args;
		args = new Bundle();
		args.putBoolean("dark_theme", isDarkMode);
		args.putInt("current", current);
		dialog.setArguments(args);
		return dialog;
	}
}
