/*
 * Shows a list of title and content text rows in a RecyclerView, each row backed by an ApplyItem
 * in the public items list. Callers fill items directly. onCreateViewHolder inflates the row
 * layout, and onBindViewHolder copies the item's text into the holder and reports taps, by row
 * index, to the optional listener.
 */
package ddt.best.icon.pack.fragment.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import ddt.best.icon.pack.R;
import ddt.best.icon.pack.util.ColorUtil;

import java.util.ArrayList;

public final class ApplyAdapter extends RecyclerView.Adapter {

    private int lastPosition = -1;
    /**
     * Filled by callers directly, since nothing in this adapter adds to it. getItemCount reports
     * its size, so callers must notify the adapter after changing it.
     */
    public final ArrayList<ApplyItem> items;
    Context context;
    public OnPositionClickListener listener;

    public ApplyAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public ApplyAdapter.ApplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.activity_apply_item, null);
        ApplyViewHolder vh = new ApplyViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        ApplyViewHolder holder = (ApplyViewHolder) viewHolder;

        // The listener is looked up at tap time, so setting it after binding still takes effect.
        // The index passed is the position captured at this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPositionClick(position);
            }
        });

        // The row background is read again from ColorUtil.getAccentColor on every bind, not
        // cached.
        holder.rowView.setBackgroundColor(ColorUtil.getAccentColor(context));

        holder.title.setText(items.get(position).title);
        holder.content.setText(items.get(position).content);

    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    public final static class ApplyViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView content;
        LinearLayout rowView;

        public ApplyViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.txtTitle);
            content = (TextView) itemView.findViewById(R.id.txtContent);
            rowView = (LinearLayout) itemView.findViewById(R.id.rowView);
        }
    }
}
