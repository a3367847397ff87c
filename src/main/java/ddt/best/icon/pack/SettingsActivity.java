/*
 * Settings screen with its own themed toolbar and an up arrow. SettingsFragment fills the content
 * frame on a fresh start. A FAQ placed over it on the back stack is closed by Back, which also
 * puts the settings title back.
 */
package ddt.best.icon.pack;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import ddt.best.icon.pack.fragment.SettingsFragment;
import ddt.best.icon.pack.util.ThemeUtil;

/**
 * Hosts the settings; the FAQ opens over them on the back stack.
 */
public final class SettingsActivity extends AppCompatActivity {
    /**
     * Public, and its title is reset on Back, because a screen shown over the settings may change
     * it.
     */
    public Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Theme mode 0 light, 1 dark, 2 black
        setTheme(new int[]{R.style.AppTheme_Light, R.style.AppTheme_Dark, R.style.AppTheme_Black}[ThemeUtil.getThemeMode(this)]);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Titled before it becomes the action bar, so the activity label does not replace it
        toolbar.setTitle(R.string.drawer_settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On a restore the fragment manager re-adds the settings fragment, so it is added here
        // only once and the restored one is kept.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.content_frame, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up finishes rather than navigating to a parent, so it returns to whichever screen opened
        // settings and closes an open FAQ along with it.
        finish();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back closes the FAQ first and restores the settings title
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
            toolbar.setTitle(R.string.drawer_settings);
        } else {
            super.onBackPressed();
        }
    }
}
