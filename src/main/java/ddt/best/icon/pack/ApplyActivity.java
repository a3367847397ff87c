/*
 * Shows one launcher, named by the extra_name extra, with its icon and a single card whose text
 * depends on the extra_installed flag. Tapping the card either applies the pack through
 * PackageUtil.launchApp with the launcher's name, or opens the store page for the package that
 * PackageUtil.getPackage finds for that name. With no store app a short snackbar appears instead.
 * Each start sends an Open event labelled apply.
 */
package ddt.best.icon.pack;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;

import ddt.best.icon.pack.fragment.adapters.ApplyAdapter;
import ddt.best.icon.pack.fragment.adapters.ApplyItem;
import ddt.best.icon.pack.fragment.adapters.OnPositionClickListener;
import ddt.best.icon.pack.util.PackageUtil;

import java.util.Arrays;

/**
 * Apply screen for one launcher: applies the pack there when installed, else opens its store page.
 */
public final class ApplyActivity extends AppCompatActivity {
    String name;
    boolean installed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);
        name = getIntent().getStringExtra("extra_name");
        installed = getIntent().getBooleanExtra("extra_installed", false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Titled before it becomes the action bar, so the activity label does not replace it
        toolbar.setTitle(name);
        setSupportActionBar(toolbar);

        // launcher_icons is parallel to launcher_titles
        int index = Arrays.asList(getResources().getStringArray(R.array.launcher_titles)).indexOf(name);
        TypedArray icons = getResources().obtainTypedArray(R.array.launcher_icons);
        ((ImageView) findViewById(R.id.launcher_icon)).setImageResource(icons.getResourceId(index, 0));
        // The TypedArray must be recycled after use, and only once the id has been read from it.
        icons.recycle();
        ((TextView) findViewById(R.id.launcher_title)).setText(name);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        ApplyAdapter adapter = new ApplyAdapter(this);
        // The list holds one item. Its subtitle formats the launcher name into whichever of the
        // two strings matches the installed flag.
        adapter.items.add(new ApplyItem(getString(R.string.apply_title),
                getString(installed ? R.string.apply_installed : R.string.apply_not_installed, name)));
        adapter.listener = new OnPositionClickListener() {
            @Override
            public void onPositionClick(int position) {
                // installed is read from the intent in onCreate, so this choice is fixed for the
                // life of the screen.
                if (installed) {
                    PackageUtil.launchApp(ApplyActivity.this, name);
                } else {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + PackageUtil.getPackage(ApplyActivity.this, name))));
                    } catch (ActivityNotFoundException e) {
                        // Thrown when no activity handles market: links, such as on a device
                        // without a store app.
                        Snackbar.make(findViewById(android.R.id.content), R.string.playstore, Snackbar.LENGTH_SHORT).show();
                    }
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP).send(new HitBuilders.EventBuilder("UI", "Open").setLabel("apply").build());
    }
}
