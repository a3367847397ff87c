/*
 * A Serializable pair of an icon name and an integer count, both public and mutable.
 */
package ddt.best.icon.pack.fragment.adapters;

import java.io.Serializable;

public final class IconEntry implements Serializable {

    public String name;
    public int count;

    public IconEntry() {
    }
    public IconEntry(String name, int count) {
        this.name = name;
        this.count = count;
    }
}
