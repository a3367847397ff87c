package ddt.best.icon.pack.fragment.adapters;

/**
 * Holds two strings, both set once in the constructor.
 */
public final class StringPair2 {

    /**
     * First string of the pair
     */
    private String first;

    /**
     * Second string of the pair
     */
    private String second;

    public StringPair2(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
