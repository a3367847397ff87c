/*
 * Holds the title and content text shown by one ApplyAdapter row.
 */
package ddt.best.icon.pack.fragment.adapters;

public final class ApplyItem {
    String title;
    String content;

    public ApplyItem(String title, String content) {
        super();
        this.title = title;
        this.content = content;
    }
}
