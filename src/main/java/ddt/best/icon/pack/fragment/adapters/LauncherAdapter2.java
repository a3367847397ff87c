/*
 * RecyclerView adapter that shows one card per launcher from a list of LauncherItem2. setItems
 * replaces the list and rebinds every row. Binding fills in the title, a header color chosen by
 * matching the item name against the localized launcher names, and the installed status. A row tap
 * is passed to the optional listener. The overflow icon opens a popup whose menu depends on the
 * installed flag, and its items either open the launcher's store page or start ApplyActivity for
 * that launcher.
 */
package ddt.best.icon.pack.fragment.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import ddt.best.icon.pack.ApplyActivity;
import ddt.best.icon.pack.MainActivity;
import ddt.best.icon.pack.R;
import ddt.best.icon.pack.util.ColorUtil;
import ddt.best.icon.pack.util.PackageUtil;

import java.util.ArrayList;

public final class LauncherAdapter2 extends RecyclerView.Adapter {
    /**
     * Owned by the adapter and never reassigned; setItems copies entries into it, so the adapter
     * does not hold on to the caller's list.
     */
    final ArrayList<LauncherItem2> items;
    /**
     * Optional; while it is null, row taps do nothing.
     */
    public OnItemClickListener listener;
    Context context;
    private int selectedPosition = -1;

    public LauncherAdapter2(final Context context) {
        this.context = context;
        items = new ArrayList<>();

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The inflated layout must contain every id that LauncherViewHolder looks up.
        final View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.fragment_launcher_list_item_alt, null);
        return new LauncherViewHolder(rootView);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        LauncherViewHolder viewHolder = (LauncherViewHolder) holder;
        // Holders are recycled, so every listener is attached again on each bind; the handlers
        // read items with the position captured at bind time.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(items.get(position));
                }
            }
        });

        // Card color comes from ColorUtil on every bind, and on KitKat and older the card corners
        // are flattened to radius 0.
        viewHolder.cardView.setCardBackgroundColor(ColorUtil.getCardColor(context));
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            viewHolder.cardView.setRadius(0);
        }
        viewHolder.titleView.setText(items.get(position).name);

        // Set all variations of launcher colors
        Resources resources = context.getResources();
        // The header color is picked by comparing the display name with each localized launcher
        // string, and the first match wins. Pro variants reuse their base color (Lucid Pro uses
        // Lucid, Nine Pro uses Nine, Smart Pro uses Smart). A name that matches none leaves the
        // header background unchanged.
        if (items.get(position).name.equals(context.getString(R.string.launcher_action))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.Action));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_adw))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.ADW));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_adwex))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.ADWEX));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_apex))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.Apex));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_atom))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.Atom));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_aviate))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.Aviate));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_cm12))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.CM12));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_go))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.GO));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_inspire))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.Inspire));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_kk))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.KK));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_lucid))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.Lucid));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_lucidpro))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.Lucid));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_next))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.Next));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_nine))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.Nine));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_ninepro))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.Nine));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_nova))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.Nova));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_solo))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.Solo));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_smart))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.Smart));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_smartpro))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.Smart));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_themer))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.Themer));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_tsf))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.TSF));
        } else if (items.get(position).name.equals(context.getString(R.string.launcher_unicon))) {
            viewHolder.headerView.setBackgroundColor(resources.getColor(R.color.Unicon));
        }


        // An installed launcher shows the apply label and makes it clickable. Otherwise the label
        // is INVISIBLE, so it keeps its space in the layout rather than collapsing.
        if (items.get(position).installed) {
            viewHolder.installedView.setText("Installed");
            viewHolder.applyView.setVisibility(View.VISIBLE);
            viewHolder.applyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the item's display name, not its packageName, to
                    // PackageUtil.openAppInfo.
                    PackageUtil.openAppInfo(context, items.get(position).name);
                }
            });
        } else {
            viewHolder.installedView.setText("Not Installed");
            viewHolder.applyView.setVisibility(View.INVISIBLE);
        }

        final ImageView menuView = viewHolder.menuView;
        viewHolder.menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is anchored to the overflow icon, and the installed flag decides which
                // menu resource fills it.
                PopupMenu menu = new PopupMenu(context, menuView);
                if (items.get(position).installed) {
                    menu.getMenuInflater().inflate(R.menu.apply_menu_installed, menu.getMenu());
                } else {
                    menu.getMenuInflater().inflate(R.menu.apply_menu, menu.getMenu());
                }
                menu.show();
                // Although it is attached after show(), the listener is in place before the user
                // can pick an item.
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.download) {
                            Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + items.get(position).packageName));
                            try {
                                context.startActivity(i);
                            } catch (ActivityNotFoundException e) {
                                Snackbar.make(MainActivity.instance.getWindow().getDecorView().findViewById(android.R.id.content), context.getString(R.string.playstore), Snackbar.LENGTH_SHORT).show();
                            }
                        } else {
                            // Every other menu item starts ApplyActivity, passing the launcher
                            // name and installed flag under "extra_name" and "extra_installed".
                            Intent i = new Intent(context, ApplyActivity.class);
                            i.putExtra("extra_name", items.get(position).name);
                            i.putExtra("extra_installed", items.get(position).installed);
                            context.startActivity(i);
                        }
                        // Returning true marks the menu click as handled for every item.
                        return true;
                    }
                });
            }
        });
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    /**
     * Clears first and then copies, so later changes to the caller's list don't reach the adapter.
     * notifyDataSetChanged rebinds all visible rows.
     */
    public final void setItems(ArrayList<LauncherItem2> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Looks up each child view by id once, when the holder is created, so binds reuse the
     * references.
     */
    public static final class LauncherViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView installedView;
        TextView applyView;
        CardView cardView;
        ImageView menuView;
        View headerView;

        public LauncherViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.launcher_title);
            installedView = (TextView) view.findViewById(R.id.launcher_installed);
            applyView = (TextView) view.findViewById(R.id.launcher_apply);
            cardView = (CardView) view.findViewById(R.id.cardview1);
            menuView = (ImageView) view.findViewById(R.id.launcher_menu);
            headerView = view.findViewById(R.id.card_header);
        }
    }
}
