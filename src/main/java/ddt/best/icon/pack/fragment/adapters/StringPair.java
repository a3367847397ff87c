/*
 * Holds two public, mutable strings. Instances compare by identity, since equals is not
 * overridden.
 */
package ddt.best.icon.pack.fragment.adapters;

public final class StringPair {
    public String first;
    public String second;

    public StringPair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
