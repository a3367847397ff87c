package ddt.best.icon.pack.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.afollestad.materialdialogs.f;
import com.afollestad.materialdialogs.i;

import ddt.best.icon.pack.LicenseActivity;
import ddt.best.icon.pack.R;
import ddt.best.icon.pack.util.LayoutUtil;

public final class RemoveAppDialog extends DialogFragment {

	private final int enabledState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
	private final int disabledState = PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
	private final int flags = PackageManager.DONT_KILL_APP;

	@SuppressLint("InflateParams")
	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		return new f.a(getActivity())
				.a("Remove App")
				.a(getResources().getStringArray(R.array.remove_options))
				.a(-1, new f.g() {

					@Override
					public boolean a(final f dialog, final int which) {
						// The choice is stored before the component state changes.
						LayoutUtil.setRemoveOption(getActivity(), which);

						// Only index 0 disables LicenseActivity; every other index enables it.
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
				.c("Choose")
				.e(getArguments().getBoolean("dark_theme") ? i.b : i.a).e();
	}

	private ComponentName getComponentName() {
		return new ComponentName(getActivity(), LicenseActivity.class);
	}

	public static RemoveAppDialog newInstance(final boolean isDarkMode) {
		final RemoveAppDialog frg = new RemoveAppDialog();
		Bundle args;
		args = new Bundle();
		args.putBoolean("dark_theme", isDarkMode);
		frg.setArguments(args);
		return frg;
	}
}
