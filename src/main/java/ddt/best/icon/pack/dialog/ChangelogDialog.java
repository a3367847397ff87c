/*
 * Shows the changelog page next to a grid of the icons in the catalog category named "New". The
 * dark_theme argument from newInstance picks both the dialog theme and whether the light or dark
 * page loads. Icons are taken straight from IconCatalog.categories, so there is no loading step
 * and the spinner is hidden at once.
 */
package ddt.best.icon.pack.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import ddt.best.icon.pack.R;

import ddt.best.icon.pack.core.icon.IconCatalog;
import ddt.best.icon.pack.core.icon.IconCategory;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public final class ChangelogDialog extends DialogFragment {

	@SuppressLint("InflateParams")
	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		View customView = null;
		try {
			customView = LayoutInflater.from(getActivity()).inflate(
					R.layout.dialog_changelog, null);
		} catch (final InflateException e) {
			throw new IllegalStateException(
					"This device does not support Web Views.");
		}
		final MaterialDialog materialDialog = new MaterialDialog.Builder(getActivity())
				.title(R.string.changelog)
				.customView(customView, true)
				.positiveText(getResources().getString(R.string.close))
				.theme(getArguments().getBoolean("dark_theme") ? Theme.DARK : Theme.LIGHT).build();
		final WebView wv = (WebView) materialDialog.getCustomView()
				.findViewById(R.id.webview);
		wv.setBackgroundColor(getResources().getColor(R.color.transparent));
		// Unlike the about dialog, the page here follows the dark_theme argument rather than the
		// saved theme mode.
		if (!getArguments().getBoolean("dark_theme")) {
			wv.loadUrl("file:///android_asset/changelog_light.html");
		} else {
			wv.loadUrl("file:///android_asset/changelog_dark.html");
		}
		final GridView gridView = (GridView) materialDialog.getCustomView().findViewById(
				R.id.icon_grid);
		// The column count comes from a resource, and the stretch mode widens each column to fill
		// the grid.
		gridView.setNumColumns(getResources().getInteger(
				R.integer.column_count_icon_dialog));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		final CircularProgressBar iconLoadingProgress = (CircularProgressBar) materialDialog
				.getCustomView().findViewById(R.id.dialog_progress);
		iconLoadingProgress.setVisibility(View.GONE);
		final ArrayList<IconCategory> iconCatalogList = IconCatalog.categories;
		final int size = iconCatalogList.size();
		// The category name is matched ignoring case, and every category is checked. If several
		// match, the last match's adapter stays. If none match, the grid has no adapter and shows
		// nothing.
		for (int i = 0; i < size; i++) {
			if (iconCatalogList.get(i).name.equalsIgnoreCase("New")) {
				gridView.setAdapter(new IconGridAdapter(getActivity(),
						iconCatalogList.get(i).icons));
			}
		}
		return materialDialog;
	}

	public static ChangelogDialog newInstance(final boolean isDarkMode) {
		final ChangelogDialog dialog = new ChangelogDialog();
		Bundle args = new Bundle();
		args.putBoolean("dark_theme", isDarkMode);
		dialog.setArguments(args);
		return dialog;
	}
}
