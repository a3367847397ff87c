/*
 * Lets the user pick how many wallpaper columns to show. A pick is logged to analytics and saved
 * through LayoutUtil. The fragment tagged "wallpaper" is then detached and reattached in one
 * transaction, so its view is rebuilt with the new count, and the dialog closes. The "current"
 * argument from newInstance preselects an item.
 */
package ddt.best.icon.pack.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.google.android.gms.analytics.HitBuilders;

import ddt.best.icon.pack.Analytics;
import ddt.best.icon.pack.R;
import ddt.best.icon.pack.util.LayoutUtil;

public final class ColumnsDialog extends DialogFragment {

	@SuppressLint("InflateParams")
	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		return new MaterialDialog.Builder(getActivity())
				.title("Columns")
				.items(getResources().getStringArray(R.array.column_options))
				.content("How many Columns would you like to view wallpapers")
				.itemsCallbackSingleChoice(getArguments().getInt("current"), new MaterialDialog.ListCallbackSingleChoice() {

					@Override
					public boolean onSelection(final MaterialDialog dialog, final View itemView, final int which, final CharSequence text) {
						// The event label is the chosen index as text, for example "2" when the
						// third item is picked.
						Analytics.getInstance()
								.getTracker(Analytics.TrackerTarget.APP)
								.send(new HitBuilders.EventBuilder("UX", "Wallpaper Column Change")
										.setLabel(Integer.toString(which)).build());
						// The index maps to a count as 0 to 1 and 1 to 2, and any other index
						// gives 3.
						if (which == 0) {
							LayoutUtil.setWallpaperColumns(getActivity(), 1);
						} else if (which == 1) {
							LayoutUtil.setWallpaperColumns(getActivity(), 2);
						} else {
							LayoutUtil.setWallpaperColumns(getActivity(), 3);
						}

						Fragment frg = getFragmentManager().findFragmentByTag("wallpaper");
						final FragmentTransaction ft = getFragmentManager()
								.beginTransaction();
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
							// Reordering, on by default from target 26, cancels the pair
							ft.setReorderingAllowed(false);
						}
						// Detaching and then attaching destroys and recreates the fragment's view,
						// which is how the new column count takes effect without replacing the
						// fragment.
						ft.detach(frg);
						ft.attach(frg);
						ft.commit();
						dialog.dismiss();

						// Returning true tells the dialog to accept the selection.
						return true;

					}
				})
				.positiveText(getString(R.string.okay))
				.theme(getArguments().getBoolean("dark_theme") ? Theme.DARK : Theme.LIGHT).build();
	}

	public static ColumnsDialog newInstance(final boolean isDarkMode,int current) {
		final ColumnsDialog dialog = new ColumnsDialog();
		Bundle args = new Bundle();
		args.putBoolean("dark_theme", isDarkMode);
		args.putInt("current", current);
		dialog.setArguments(args);
		return dialog;
	}
}
