/*
 * Lets the user pick the app theme, starting from the option saved by ThemeUtil. A pick saves the
 * option, sets the ThemeApp mode and marks the theme as changed. It then closes the dialog and
 * recreates both MainActivity.instance and the host activity, so both redraw with the new theme.
 */
package ddt.best.icon.pack.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import ddt.best.icon.pack.MainActivity;
import ddt.best.icon.pack.R;
import ddt.best.icon.pack.ThemeApp;
import ddt.best.icon.pack.util.LayoutUtil;
import ddt.best.icon.pack.util.ThemeUtil;

public final class ThemeDialog extends DialogFragment {

	@SuppressLint("InflateParams")
	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		return new MaterialDialog.Builder(getActivity())
				.title("App Theme")
				.items(getResources().getStringArray(R.array.app_theme_options))
				.itemsCallbackSingleChoice(ThemeUtil.getThemeOption(getActivity()), new MaterialDialog.ListCallbackSingleChoice() {

					@Override
					public boolean onSelection(final MaterialDialog dialog, final View itemView,
							final int which, final CharSequence text) {
						// The option is stored through the static MainActivity.instance, which
						// must already be set when the user picks.
						ThemeUtil.setThemeOption(MainActivity.instance, which);
						// The index maps to a mode as 0 to 1 and 1 to 2, and any other index gives
						// 0.
						if (which == 0) {
							ThemeApp.setThemeMode(1);
						} else if (which == 1) {
							ThemeApp.setThemeMode(2);
						} else {
							ThemeApp.setThemeMode(0);
						}
						LayoutUtil.setThemeChanged(MainActivity.instance, true);

						// The dialog is dismissed before either activity is rebuilt.
						dismiss();
						MainActivity.instance.recreate();
						getActivity().recreate();
						return true;

					}
				})
				.positiveText("Choose")
				.theme(getArguments().getBoolean("dark_theme") ? Theme.DARK : Theme.LIGHT).build();
	}

	public static ThemeDialog newInstance(final boolean isDarkMode) {
		final ThemeDialog frg = new ThemeDialog();
		Bundle args = new Bundle();
		args.putBoolean("dark_theme", isDarkMode);
		frg.setArguments(args);
		return frg;
	}
}
