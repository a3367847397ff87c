/*
 * Callback that receives the LauncherItem2 of a tapped launcher row.
 */
package ddt.best.icon.pack.fragment.adapters;

public interface OnItemClickListener {
    void onItemClick(LauncherItem2 item);
}
