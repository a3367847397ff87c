/*
 * Serializable record of a launcher: display name, two drawable resource ids and a nullable
 * Boolean installed flag, all set once by the constructor.
 */
package ddt.best.icon.pack.fragment.adapters;

import java.io.Serializable;

public final class LauncherItem implements Serializable {
    public String name;
    int cardIconRes;
    private int iconRes;
    public Boolean installed;

    public LauncherItem(String name, int cardIconRes, int iconRes, Boolean installed) {
        this.name = name;
        this.cardIconRes = cardIconRes;
        this.iconRes = iconRes;
        this.installed = installed;
    }
}
