/*
 * Shows the licence page from app assets in a WebView inside a MaterialDialog. The dark_theme
 * argument set by newInstance picks the dialog theme. The page itself follows the theme mode saved
 * by ThemeUtil. Tapped links open in an external viewer instead of the WebView.
 */
package ddt.best.icon.pack.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import ddt.best.icon.pack.R;
import ddt.best.icon.pack.util.ThemeUtil;

public final class AboutDialog extends DialogFragment {
	@SuppressLint("InflateParams")
	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		View customView = null;
		try {
			// The layout holds the WebView, so any inflation failure is reported as an
			// IllegalStateException.
			customView = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_about, null);
		} catch (final InflateException e) {
			throw new IllegalStateException(
					"This device does not support Web Views.");
		}
		final MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity()).title(R.string.dialog_about)
				.customView(customView, true).positiveText(getResources().getString(R.string.close))
				.theme(getArguments().getBoolean("dark_theme") ? Theme.DARK : Theme.LIGHT).build();
		final WebView wv = (WebView) materialDialog.getCustomView()
				.findViewById(R.id.webview);
		// With a transparent background, the dialog theme's colour shows behind the page.
		wv.setBackgroundColor(getResources().getColor(R.color.transparent));
		// Mode 0 loads the light page and every other mode loads the dark one, whatever the
		// dark_theme argument says.
		if (ThemeUtil.getThemeMode(getActivity()) == 0) {
			wv.loadUrl("file:///android_asset/licences_light.html");
		} else {
			wv.loadUrl("file:///android_asset/licences_dark.html");
		}
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {
				// A non-null URL is handed to an ACTION_VIEW intent, and returning true stops the
				// WebView from navigating itself. A null URL is left to the WebView.
				if (url != null) {
					view.getContext().startActivity(
							new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					return true;
				}
				return false;
			}
		});

		return materialDialog;
	}

	public static AboutDialog newInstance(final boolean isDarkMode) {
		final AboutDialog dialog = new AboutDialog();
		Bundle args = new Bundle();
		args.putBoolean("dark_theme", isDarkMode);
		dialog.setArguments(args);
		return dialog;
	}
}
