/*
 * Holds one catalog icon as a drawable name paired with its resource id; both fields are public
 * and mutable.
 */
package ddt.best.icon.pack.core.icon;

/**
 * One catalog icon: its drawable name and resolved resource id.
 */
public final class IconEntry {
    public String name;
    public int resId;

    public IconEntry(String name, int resId) {
        this.name = name;
        this.resId = resId;
    }
}
