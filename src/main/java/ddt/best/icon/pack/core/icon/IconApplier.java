/*
 * Answers an icon pick request. The chosen drawable goes back both as a decoded bitmap and as a
 * shortcut icon resource, and the activity then finishes with RESULT_OK so the caller receives
 * them.
 */
package ddt.best.icon.pack.core.icon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

/**
 * Hands a picked icon back to the launcher that asked for it and closes the activity.
 */
public final class IconApplier {

    public static void apply(Activity activity, int resId) {
        Intent intent = new Intent();
        intent.putExtra("icon", BitmapFactory.decodeResource(activity.getResources(), resId));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(activity, resId));
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
