package ddt.best.icon.pack.fragment.adapters;

import java.io.Serializable;

/**
 * Serializable entry for one launcher. installed is a boxed Boolean and may be null.
 */
public final class LauncherItem implements Serializable {
    public String name;
    int order;
    private int rank;
    public Boolean installed;

    public LauncherItem(String name, int order, int rank, Boolean installed) {
        this.name = name;
        this.order = order;
        this.rank = rank;
        this.installed = installed;
    }
}
