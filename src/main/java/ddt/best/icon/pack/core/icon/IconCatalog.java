/*
 * Reads the icon list from an XML resource once, on ThemeApp's background thread. Each category
 * tag opens a group, and each item tag after it is added to that group and to one flat list. The
 * flat list then replaces the contents of IconDatabase for search, and only after that is the
 * static categories list published for the screens.
 */
package ddt.best.icon.pack.core.icon;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import ddt.best.icon.pack.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Icon categories read from R.xml.drawable.
 */
public final class IconCatalog {

    /**
     * Null until load has finished; screens wait for it.
     */
    public static ArrayList<IconCategory> categories;

    /**
     * A category tag starts a category and the item tags after it belong to it. Names with no
     * drawable are skipped.
     */
    public static void load(Context context) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        ArrayList<IconCategory> loaded = new ArrayList<>();
        ArrayList<IconEntry> all = new ArrayList<>();
        XmlResourceParser parser = resources.getXml(R.xml.drawable);
        try {
            IconCategory category = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    if ("category".equals(parser.getName())) {
                        category = new IconCategory(parser.getAttributeValue(null, "title"));
                        loaded.add(category);
                    } else if ("item".equals(parser.getName()) && category != null) {
                        String name = parser.getAttributeValue(null, "drawable");
                        // Looked up by name in this app's package, so the drawable attribute must
                        // match a drawable resource name.
                        int resId = resources.getIdentifier(name, "drawable", packageName);
                        if (resId != 0) {
                            IconEntry entry = new IconEntry(name, resId);
                            category.icons.add(entry);
                            all.add(entry);
                        }
                    }
                }
                // next moves past both start and end tags. End tags close nothing, so a category's
                // items continue until the next category tag.
                event = parser.next();
            }
        } catch (XmlPullParserException | IOException e) {
            // Keeps what was read before the error.
            e.printStackTrace();
        } finally {
            parser.close();
        }

        // The database is filled even when parsing stopped early, with whatever entries were read
        // up to that point.
        IconDatabase database = new IconDatabase(context);
        database.addIcons(all);
        database.close();
        // Set last, so a non-null value means the database is filled too.
        categories = loaded;
    }
}
