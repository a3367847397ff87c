/*
 * Lets the user choose a remove option, which is saved through LayoutUtil. The choice then sets
 * the LicenseActivity component's enabled state through PackageManager. DONT_KILL_APP keeps the
 * app's process running while the component state changes.
 */
package ddt.best.icon.pack.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import ddt.best.icon.pack.LicenseActivity;
import ddt.best.icon.pack.R;
import ddt.best.icon.pack.util.LayoutUtil;

public final class RemoveAppDialog extends DialogFragment {

	/**
	 * These three values are passed as they are to setComponentEnabledSetting.
	 */
	private final int enabledState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	private final int disabledState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	private final int flags = PackageManager.DONT_KILL_APP;

	@SuppressLint("InflateParams")
	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		return new MaterialDialog.Builder(getActivity())
				.title("Remove App")
				.items(getResources().getStringArray(R.array.remove_options))
				.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {

					@Override
					public boolean onSelection(final MaterialDialog dialog, final View itemView, final int which, final CharSequence text) {
						// The choice is saved before the component is changed, so the stored
						// option is kept even if that call fails.
						LayoutUtil.setRemoveOption(getActivity(), which);

						// Index 0 disables the component, and every other index enables it again.
						if (which == 0) {
							getActivity().getPackageManager()
									.setComponentEnabledSetting(
											getComponentName(), disabledState,
											flags);
						} else {
							getActivity().getPackageManager()
									.setComponentEnabledSetting(
											getComponentName(), enabledState,
											flags);
						}
						return true;

					}
				})
				.positiveText("Choose")
				.theme(getArguments().getBoolean("dark_theme") ? Theme.DARK : Theme.LIGHT).build();
	}

	/**
	 * The ComponentName pairs the current activity's package with LicenseActivity.
	 */
	private ComponentName getComponentName() {
		return new ComponentName(getActivity(), LicenseActivity.class);
	}

	public static RemoveAppDialog newInstance(final boolean isDarkMode) {
		final RemoveAppDialog frg = new RemoveAppDialog();
		Bundle args = new Bundle();
		args.putBoolean("dark_theme", isDarkMode);
		frg.setArguments(args);
		return frg;
	}
}
