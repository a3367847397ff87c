/*
 * Holds one category's title and its icons, which IconCatalog.load adds in XML order.
 */
package ddt.best.icon.pack.core.icon;

import java.util.ArrayList;

/**
 * A named group of icons, in the order R.xml.drawable lists them.
 */
public final class IconCategory {
    public String name;
    public final ArrayList<IconEntry> icons = new ArrayList<>();

    public IconCategory(String name) {
        this.name = name;
    }
}
