/*
 * Entry screen that runs a licence check before anything else is shown. On allow it opens
 * MainActivity and finishes itself. On deny, and on an application error handled the same way, it
 * shows a dialog that cannot be dismissed and offers the store page or exit. The checker lives as
 * long as this activity and is released in onDestroy.
 */
package ddt.best.icon.pack;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.StrictPolicy;

/**
 * Launcher entry: opens the main window only when the licence check allows it.
 */
public final class LicenseActivity extends AppCompatActivity {
    LicenseChecker checker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StrictPolicy allows only on a licensed server response. The public key comes from a
        // string resource.
        checker = new LicenseChecker(this, new StrictPolicy(), getString(R.string.license_key));
        checker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                startActivity(new Intent(LicenseActivity.this, MainActivity.class));
                // Finishing removes this screen from the back stack, so Back from the main window
                // leaves the app instead of returning here.
                finish();
            }

            @Override
            public void dontAllow(int reason) {
                // The result can arrive after the activity has started closing, and no dialog is
                // shown then.
                if (isFinishing()) {
                    return;
                }
                // Not cancelable, so Back and taps outside do not close it and only the two
                // buttons act.
                new MaterialDialog.Builder(LicenseActivity.this)
                        .title(R.string.not_licensed_title)
                        .content(R.string.not_licensed_msg)
                        .positiveText(R.string.buy)
                        .negativeText(R.string.exit)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                // Store app first, the web page when there is none
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                                } catch (ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                                }
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                finish();
                            }
                        })
                        .cancelable(false)
                        .show();
            }

            @Override
            public void applicationError(int errorCode) {
                // Errors are handled as a denial, so the user sees the same dialog.
                dontAllow(errorCode);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the checker's service connection before the activity goes away.
        checker.onDestroy();
        super.onDestroy();
    }
}
