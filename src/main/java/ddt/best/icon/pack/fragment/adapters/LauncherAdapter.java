/*
 * Shows a card for each launcher with its name, card icon, and an apply button for installed
 * launchers. Each card's header and title are colored by matching the launcher name against string
 * resources. Card taps go to an optional OnItemClickListener with the LauncherItem, but a tap less
 * than 500 ms after the last accepted one is dropped. Apply-button taps bypass that filter and
 * call PackageUtil.launchApp directly. updateItems replaces the list and refreshes all cards.
 */
package ddt.best.icon.pack.fragment.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ddt.best.icon.pack.R;
import ddt.best.icon.pack.util.ColorUtil;
import ddt.best.icon.pack.util.PackageUtil;

import java.util.ArrayList;

public final class LauncherAdapter extends RecyclerView.Adapter {
    /**
     * Time of the last accepted card tap, in milliseconds. The constructor seeds it with the
     * creation time, so a tap within 500 ms of constructing the adapter is also dropped. All cards
     * share this value, so a tap on one card blocks a quick tap on another.
     */
    long lastClickTime = 0;
    /**
     * Outside this package it changes only through updateItems.
     */
    final ArrayList<LauncherItem> items;
    Context context;
    public OnItemClickListener listener;
    private int selectedPosition = -1;

    public LauncherAdapter(Context context) {
        lastClickTime = System.currentTimeMillis();
        this.context = context;
        items = new ArrayList<>();
    }

    @Override
    public LauncherAdapter.LauncherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                .from(parent.getContext()).inflate(R.layout.fragment_launcher_list_item, null);
        LauncherViewHolder vh = new LauncherViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final LauncherViewHolder holder = (LauncherViewHolder) viewHolder;

        // Read again on every bind, so a changed accent color shows the next time a card is bound.
        int accentColor = ColorUtil.getAccentColor(context);

        // On API levels up to KitKat the card corners are made square by setting the radius to 0.
        // Newer levels keep the radius from the layout.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            holder.cardView.setRadius(0);
        }

        holder.cardView.setCardBackgroundColor(accentColor);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap is accepted only if at least 500 ms have passed since the last accepted
                // tap, and an ignored tap does not move the timer. For example, with lastClickTime
                // at 10000, a tap at 10300 is ignored and a tap at 10600 is passed on, moving
                // lastClickTime to 10600.
                long now = System.currentTimeMillis();
                if (now - lastClickTime < 500) {
                    // Double click
                } else {
                    // The timer is updated even when no listener is set, so taps still block each
                    // other while nothing is listening.
                    lastClickTime = now;
                    // Passes the card's root view and the item at the position captured when this
                    // card was bound.
                    if (listener != null)
                        listener.onItemClick(holder.itemView, items.get(position));
                }
            }
        });

            holder.title.setText(items.get(position).name);
            // cardIconRes is used as a drawable resource id and is loaded on every bind.
            holder.iconView.setImageResource(items.get(position).cardIconRes);

            // Resources are used only for the color lookups in the chain below.
            Resources r = context.getResources();

            // Installed launchers show the apply button. Others hide it with INVISIBLE rather than
            // GONE, so the card keeps the same layout either way.
            if (items.get(position).installed) {
                holder.applyView.setVisibility(View.VISIBLE);
                holder.applyView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passes the item name to PackageUtil.launchApp. This tap does not go
                        // through the double-tap timer or the listener.
                        PackageUtil.launchApp(context, items.get(position).name);
                    }
                });
            } else
                holder.applyView.setVisibility(View.INVISIBLE);

            // Picks one brand color for both the header strip and the title by comparing the name
            // with each launcher string resource in turn; the first match wins. The pro variants
            // share the base color: Lucid pro uses Lucid, Nine pro uses Nine and Smart pro uses
            // Smart. If nothing matches, neither color is set in this bind and the views keep what
            // they had. The name must not be null, since equals is called on it.
            if (items.get(position).name.equals(context.getString(R.string.launcher_action))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.Action));
                holder.title.setTextColor(r.getColor(R.color.Action));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_adw))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.ADW));
                holder.title.setTextColor(r.getColor(R.color.ADW));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_adwex))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.ADWEX));
                holder.title.setTextColor(r.getColor(R.color.ADWEX));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_apex))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.Apex));
                holder.title.setTextColor(r.getColor(R.color.Apex));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_atom))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.Atom));
                holder.title.setTextColor(r.getColor(R.color.Atom));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_aviate))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.Aviate));
                holder.title.setTextColor(r.getColor(R.color.Aviate));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_cm12))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.CM12));
                holder.title.setTextColor(r.getColor(R.color.CM12));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_go))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.GO));
                holder.title.setTextColor(r.getColor(R.color.GO));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_inspire))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.Inspire));
                holder.title.setTextColor(r.getColor(R.color.Inspire));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_kk))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.KK));
                holder.title.setTextColor(r.getColor(R.color.KK));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_lucid))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.Lucid));
                holder.title.setTextColor(r.getColor(R.color.Lucid));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_lucidpro))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.Lucid));
                holder.title.setTextColor(r.getColor(R.color.Lucid));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_next))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.Next));
                holder.title.setTextColor(r.getColor(R.color.Next));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_nine))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.Nine));
                holder.title.setTextColor(r.getColor(R.color.Nine));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_ninepro))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.Nine));
                holder.title.setTextColor(r.getColor(R.color.Nine));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_nova))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.Nova));
                holder.title.setTextColor(r.getColor(R.color.Nova));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_solo))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.Solo));
                holder.title.setTextColor(r.getColor(R.color.Solo));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_smart))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.Smart));
                holder.title.setTextColor(r.getColor(R.color.Smart));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_smartpro))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.Smart));
                holder.title.setTextColor(r.getColor(R.color.Smart));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_themer))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.Themer));
                holder.title.setTextColor(r.getColor(R.color.Themer));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_tsf))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.TSF));
                holder.title.setTextColor(r.getColor(R.color.TSF));
            } else if (items.get(position).name.equals(context.getString(R.string.launcher_unicon))) {
                holder.headerView.setBackgroundColor(r.getColor(R.color.Unicon));
                holder.title.setTextColor(r.getColor(R.color.Unicon));
            }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Copies the given list into the existing final list and refreshes every card. The argument
     * must not be null, and later changes to it do not reach the adapter.
     */
    public void updateItems (ArrayList<LauncherItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Receives the tapped card's root view and its LauncherItem, after the 500 ms tap filter in
     * onBindViewHolder.
     */
    public interface OnItemClickListener {
        public void onItemClick(View view, LauncherItem item);
    }

    /**
     * A non-static inner holder, so each instance keeps a reference to its adapter. It looks up
     * the card's views by id once, so binds skip those lookups.
     */
    public final class LauncherViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        CardView cardView;
        ImageView iconView;
        View headerView;
        ImageView applyView;

        public LauncherViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.launcher_title);
            cardView = (CardView) itemView.findViewById(R.id.cardview1);
            iconView = (ImageView) itemView.findViewById(R.id.launcher_icon);
            applyView = (ImageView) itemView.findViewById(R.id.apply);
            // Kept as a plain View because only its background color is ever set.
            headerView = itemView.findViewById(R.id.card_header);
        }
    }
    
}
