/*
 * Binds icon entries into a grid of image cells and reports taps, by row index, to an optional
 * listener. Each bind sets the entry's drawable and then sizes the image from the screen density
 * qualifier. The chosen size goes through DpUtil.toPx into new LinearLayout parameters.
 */
package ddt.best.icon.pack.fragment.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import ddt.best.icon.pack.R;
import ddt.best.icon.pack.core.icon.IconEntry;
import ddt.best.icon.pack.util.DpUtil;
import ddt.best.icon.pack.util.ScreenUtil;

import java.util.ArrayList;

public final class IconGridAdapter extends RecyclerView.Adapter {

    private int lastPosition = -1;
    /**
     * Hold the size most recently chosen in onBindViewHolder. They are reset to 96 at the start of
     * each bind.
     */
    private int iconHeight;
    private int iconWidth;
    /**
     * Callers add entries directly, and getItemCount reports this list's size.
     */
    public final ArrayList<IconEntry> items;
    Context context;
    public OnPositionClickListener listener;

    public IconGridAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public IconGridAdapter.IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.fragment_icons_list_item, null);
        IconViewHolder vh = new IconViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        IconViewHolder holder = (IconViewHolder) viewHolder;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPositionClick(position);
            }
        });

        // resId must be a drawable resource id; it is loaded again on every bind.
        holder.iconView.setImageResource(items.get(position).resId);

        // The default size is 96 for any qualifier the switch does not list. xxhdpi also gives 96,
        // while xhdpi and hdpi give 72. For example, on an hdpi screen both sides are 72 before
        // DpUtil.toPx converts them.
        iconHeight = 96;
        iconWidth = 96;
        String qualifier = ScreenUtil.getDensityQualifier(context);
        switch (qualifier) {
            case "xxhdpi":
                iconHeight = 96;
                iconWidth = 96;
                break;
            case "xhdpi":
                iconHeight = 72;
                iconWidth = 72;
                break;
            case "hdpi":
                iconHeight = 72;
                iconWidth = 72;
                break;
            default:
                break;
        }

        // Width and height are rebuilt on every bind, so a recycled cell gets the size for the
        // current density rather than an earlier value.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                DpUtil.toPx(context, iconWidth),
                DpUtil.toPx(context, iconHeight));

        holder.iconView.setLayoutParams(params);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final static class IconViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;

        public IconViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.launcher_icon);
        }
    }
}
