/*
 * Holds one icon-request row: app title, content, icon name, request count, checked flag and icon
 * drawable. It can be written to and read from a Parcel. The drawable is not part of the parcel,
 * so a copy rebuilt through CREATOR has a null icon.
 */
package ddt.best.icon.pack.fragment.adapters;

import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

public class IconRequestListItems implements Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Changing one side without
     * the other misreads every later field.
     */
    protected IconRequestListItems(Parcel in) {
        title = in.readString();
        content = in.readString();
        iconName = in.readString();
        requestCount = in.readInt();
        checked = in.readByte() != 0;
    }

    public static final Creator<IconRequestListItems> CREATOR = new Creator<IconRequestListItems>() {
        @Override
        public IconRequestListItems createFromParcel(Parcel in) {
            return new IconRequestListItems(in);
        }

        @Override
        public IconRequestListItems[] newArray(int size) {
            return new IconRequestListItems[size];
        }
    };

    public String title = null;
    public String content = null;
    public String iconName = null;
    public boolean checked = false;
    public Drawable icon;
    /**
     * Not set by the public constructor, so it stays 0 unless code in this package assigns it.
     */
    int requestCount;

    public IconRequestListItems(String title, String content, String iconName, Drawable icon) {
        this.title = title;
        this.content = content;
        this.iconName = iconName;
        this.icon = icon;
        this.checked = false;

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(iconName);
        dest.writeInt(requestCount);
        dest.writeByte((byte) (checked ? 1 : 0));
    }
}
