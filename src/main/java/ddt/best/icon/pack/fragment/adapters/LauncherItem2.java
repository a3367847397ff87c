/*
 * A value holder for one launcher card; installed is whatever its builder passed in and is not
 * refreshed here.
 */
package ddt.best.icon.pack.fragment.adapters;

/**
 * One launcher card: its title, package and whether that package is installed.
 */
public final class LauncherItem2 {
    public String name;
    public String packageName;
    public boolean installed;

    public LauncherItem2(String name, String packageName, boolean installed) {
        this.name = name;
        this.packageName = packageName;
        this.installed = installed;
    }
}
