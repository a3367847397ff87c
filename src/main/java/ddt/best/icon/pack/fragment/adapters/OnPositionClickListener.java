/*
 * Callback that receives the adapter position of a tapped wallpaper row.
 */
package ddt.best.icon.pack.fragment.adapters;

public interface OnPositionClickListener {
    void onPositionClick(int position);
}
