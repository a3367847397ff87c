/*
 * Supplies one ImageView per icon entry, showing the entry's resId drawable. The item id is the
 * position, and views passed back by the grid are reused.
 */
package ddt.best.icon.pack.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import ddt.best.icon.pack.core.icon.IconEntry;

import java.util.ArrayList;

public final class IconGridAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<IconEntry> icons;

	public IconGridAdapter(Context context, ArrayList<IconEntry> icons) {
		this.context = context;
		// The list is kept by reference, so later changes to it show up on the next redraw.
		this.icons = icons;
	}

	@Override
	public final int getCount() {
		return icons.size();
	}

	@Override
	public final Object getItem(int position) {
		return icons.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		ImageView iconView;

		// A new view gets 10 pixels of padding on each side. A recycled view is cast back to
		// ImageView and only its image is replaced.
		if (convertView == null) {
			iconView = new ImageView(context);
			iconView.setPadding(10, 10, 10, 10);

		} else {
			iconView = (ImageView) convertView;
		}
		iconView.setImageResource(icons.get(position).resId);

		return iconView;

	}
}
