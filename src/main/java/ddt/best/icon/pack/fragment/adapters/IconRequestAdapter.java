/*
 * Lists apps for icon requests as cards showing an icon, a title and a checkbox, and reports taps,
 * by row index, to an optional listener. updateItems replaces the whole list and refreshes every
 * row. Each bind plays a bounce-in animation only the first time a row appears at a new, higher
 * position.
 */
package ddt.best.icon.pack.fragment.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

import ddt.best.icon.pack.R;
import ddt.best.icon.pack.util.ColorUtil;

import java.util.ArrayList;

public final class IconRequestAdapter extends RecyclerView.Adapter {

    private int lastAnimatedPosition = -1;
    public final ArrayList<IconRequestListItems> items;
    Context context;
    public OnPositionClickListener listener;

    public IconRequestAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public IconRequestAdapter.IconRequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.fragment_icon_request_list_item, null);
        IconRequestViewHolder vh = new IconRequestViewHolder(v);

        return vh;
    }

    /**
     * Copies the given entries into the existing final list instead of replacing it, so the list
     * reference exposed as items stays valid. The argument must not be null, because addAll throws
     * on null.
     */
    public void updateItems (ArrayList<IconRequestListItems> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        IconRequestViewHolder holder = (IconRequestViewHolder) viewHolder;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPositionClick(position);
            }
        });

        holder.title.setText(items.get(position).title);
        holder.icon.setImageDrawable(items.get(position).icon);
        // The checkbox only reflects the item's checked flag. Nothing in this adapter writes the
        // checkbox state back to the item.
        holder.checkBox.setChecked(items.get(position).checked);
        holder.cardView.setCardBackgroundColor(ColorUtil.getAccentColor(context));
        animateViews(holder.cardView, position);

    }

    /**
     * Animates only when position is above the highest position animated so far, so scrolling back
     * up plays no animation. For example, binding 0, 1 and 2 animates each one, but a later rebind
     * of 1 does not. updateItems does not reset this counter.
     */
    private void animateViews(CardView cardView, int position) {
        if (position > lastAnimatedPosition) {
            YoYo.with(Techniques.BounceInUp).duration(1000L).playOn(cardView);
            lastAnimatedPosition = position;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final static class IconRequestViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        CardView cardView;
        LinearLayout cardBack;
        ImageView icon;
        CheckBox checkBox;

        public IconRequestViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.app_title);
            cardView = (CardView) itemView.findViewById(R.id.cardview);
            cardBack = (LinearLayout) itemView.findViewById(R.id.card_back);
            icon = (ImageView) itemView.findViewById(R.id.app_icon);
            checkBox = (CheckBox) itemView.findViewById(R.id.app_checked);
        }
    }
}
