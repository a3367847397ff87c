/*
 * Builds a checklist of every launcher activity on the device and turns the checked ones into an
 * icon request. onViewCreated queries the package manager and makes one row per activity, holding
 * its label, component and a derived drawable name. It sorts the rows by label and hands them to
 * the adapter, and a tap flips a row's checked flag. The send item collects the checked rows. A
 * worker thread then renders each icon to a PNG, writes appfilter.xml and zips the request folder,
 * and back on the UI thread it opens an email chooser with the zip attached through FileProvider.
 */
package ddt.best.icon.pack.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;

import ddt.best.icon.pack.Analytics;
import ddt.best.icon.pack.MainActivity;
import ddt.best.icon.pack.R;
import ddt.best.icon.pack.ThemeApp;
import ddt.best.icon.pack.dialog.ProgressDialogFragment;
import ddt.best.icon.pack.fragment.adapters.IconRequestAdapter;
import ddt.best.icon.pack.fragment.adapters.IconRequestListItems;
import ddt.best.icon.pack.fragment.adapters.OnPositionClickListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Lists the installed apps that have a launcher entry. Checked apps are sent by email as their
 * icons and an appfilter, zipped.
 */
public final class IconRequestFragment extends Fragment {
    RecyclerView recyclerView;
    /**
     * Owns the row list; both the tap listener and the send action read adapter.items.
     */
    IconRequestAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the send item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to its container
        // itself.
        return inflater.inflate(R.layout.fragment_icon_request, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).titleBar.setTitle(getString(R.string.drawer_request));

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        //Every activity that shows in a launcher, one row each
        PackageManager packageManager = getActivity().getPackageManager();
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // With flags 0 every matching activity is returned, so an app with two launcher activities
        // gives two rows.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(launcherIntent, 0);

        ArrayList<IconRequestListItems> items = new ArrayList<>();
        for (ResolveInfo info : activities) {
            String label = info.loadLabel(packageManager).toString();
            // Example: package com.example.app with activity com.example.app.Main gives
            // com.example.app/com.example.app.Main, the form later placed inside ComponentInfo{}
            // in the appfilter.
            String component = info.activityInfo.packageName + "/" + info.activityInfo.name;
            // Example: "My App 2!" gives "my_app_2_".
            String iconName = label.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
            // Labels such as "Mail" and "MAIL" both give "mail", so the later PNG replaces the
            // earlier one in the request folder.
            items.add(new IconRequestListItems(label, component, iconName, info.loadIcon(packageManager)));
        }
        // Case-insensitive order by label, so "apple" sorts before "Banana".
        Collections.sort(items, new Comparator<IconRequestListItems>() {
            @Override
            public int compare(IconRequestListItems first, IconRequestListItems second) {
                return first.title.compareToIgnoreCase(second.title);
            }
        });

        adapter = new IconRequestAdapter(getActivity());
        // The adapter only shows the checked flag, so a tap flips it here and rebinds the row.
        adapter.listener = new OnPositionClickListener() {
            @Override
            public void onPositionClick(int position) {
                // Indexes adapter.items, the same list the send action later scans for checked
                // rows.
                IconRequestListItems item = adapter.items.get(position);
                item.checked = !item.checked;
                adapter.notifyItemChanged(position);
            }
        };
        recyclerView.setAdapter(adapter);
        adapter.updateItems(items);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs one UI/Open event labelled request each time the fragment starts.
        Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP)
                .send(new HitBuilders.EventBuilder("UI", "Open").setLabel("request").build());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.icon_request_menu, menu);
        // Forced to always show in the bar, whatever the menu resource says.
        menu.findItem(R.id.send_request).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other items go to the default handling, which returns false for items this fragment
        // doesn't handle.
        if (item.getItemId() != R.id.send_request) {
            return super.onOptionsItemSelected(item);
        }

        // The checked rows are copied on the UI thread before the worker starts, so later taps
        // don't change this request.
        final ArrayList<IconRequestListItems> checked = new ArrayList<>();
        for (IconRequestListItems app : adapter.items) {
            if (app.checked) {
                checked.add(app);
            }
        }
        if (checked.isEmpty()) {
            // With nothing checked, a short snackbar shows and the item counts as handled, with no
            // thread or dialog.
            Snackbar.make(getView(), R.string.request_none_checked, Snackbar.LENGTH_SHORT).show();
            return true;
        }

        final ProgressDialogFragment progress = new ProgressDialogFragment();
        progress.show(getFragmentManager(), "progress");

        // The activity is kept, so the result still arrives if this fragment is detached meanwhile.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both paths are in the app directory, but the zip sits outside requestDir, so
                // listing requestDir never packs the zip into itself.
                File requestDir = new File(ThemeApp.getAppDirectory(), "request");
                final File zipFile = new File(ThemeApp.getAppDirectory(), "request.zip");
                final StringBuilder appfilter = new StringBuilder();
                // Stays false unless every step below finishes, so any IOException skips the
                // email.
                boolean written = false;
                try {
                    // Start from an empty app directory, so only this request is zipped.
                    ThemeApp.clearDirectory();
                    // The folder must exist before the first FileOutputStream below, which can't
                    // create folders.
                    requestDir.mkdirs();

                    for (IconRequestListItems app : checked) {
                        // Adds one item element per app, naming its component inside
                        // ComponentInfo{} and its iconName as the drawable; the same text goes
                        // into appfilter.xml and the email body.
                        appfilter.append("<item component=\"ComponentInfo{").append(app.content)
                                .append("}\" drawable=\"").append(app.iconName).append("\"/>\n");

                        // A copy of the drawable, so the bounds of the one on screen stay as they are.
                        Drawable.ConstantState state = app.icon.getConstantState();
                        Drawable icon = state != null ? state.newDrawable() : app.icon;
                        // Drawables with no intrinsic size, such as plain colours, report -1;
                        // these are drawn at 192 by 192 pixels instead.
                        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 192;
                        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 192;
                        // ARGB_8888 keeps the icon's transparency in the PNG.
                        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(bitmap);
                        // Bounds must be set before draw, since a drawable's default bounds are
                        // empty and it would paint nothing.
                        icon.setBounds(0, 0, width, height);
                        icon.draw(canvas);
                        // The file is named after iconName, the same name the appfilter line gives
                        // as the drawable.
                        try (FileOutputStream out = new FileOutputStream(new File(requestDir, app.iconName + ".png"))) {
                            // The quality value 100 is ignored for PNG, which is lossless.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        }
                    }

                    try (FileOutputStream out = new FileOutputStream(new File(requestDir, "appfilter.xml"))) {
                        // The whole file is built in memory and written once as UTF-8 bytes.
                        out.write(("<resources>\n" + appfilter + "</resources>\n").getBytes(StandardCharsets.UTF_8));
                    }

                    try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
                        // Copies each file in 8 KB chunks, so no file is read into memory all at
                        // once.
                        byte[] buffer = new byte[8192];
                        // The zip is flat: each entry is the bare file name, so the PNGs and
                        // appfilter.xml sit at its root. listFiles gives no fixed order, so the
                        // entry order can vary.
                        for (File file : requestDir.listFiles()) {
                            zip.putNextEntry(new ZipEntry(file.getName()));
                            try (FileInputStream in = new FileInputStream(file)) {
                                int count;
                                // read returns -1 at end of file; only count bytes are written,
                                // because a read can fill the buffer only partly.
                                while ((count = in.read(buffer)) != -1) {
                                    zip.write(buffer, 0, count);
                                }
                            }
                            zip.closeEntry();
                        }
                    }
                    written = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // The failure is logged, not shown to the user; the dialog is still dismissed
                    // below.
                    Crashlytics.getInstance().core.logException(e);
                }

                // A final copy, because the inner Runnable can only capture effectively final
                // locals.
                final boolean send = written;
                // Dismissing the dialog and starting the chooser happen on the UI thread, through
                // the activity captured earlier.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Allowing state loss, as the user may have left the app while it worked.
                        progress.dismissAllowingStateLoss();
                        if (!send) {
                            return;
                        }
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.setType("application/zip");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{activity.getString(R.string.app_email)});
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.request_subject));
                        // The appfilter text also goes in the body, so it can be read without
                        // opening the zip.
                        emailIntent.putExtra(Intent.EXTRA_TEXT, appfilter.toString());
                        emailIntent.putExtra(Intent.EXTRA_STREAM,
                                FileProvider.getUriForFile(activity, "ddt.best.icon.pack.fileprovider", zipFile));
                        // Lets the receiving mail app read the content URI without any storage
                        // permission of its own.
                        emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        // createChooser makes the user pick the sending app on every request.
                        activity.startActivity(Intent.createChooser(emailIntent, activity.getString(R.string.send)));
                    }
                });
            }
        }).start();
        // Returns at once while the work carries on in the thread.
        return true;
    }

    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Entering uses the default transition; only the exit slides left.
        return enter ? null : AnimatorInflater.loadAnimator(getActivity(), R.animator.fragment_slide_left_exit);
    }
}
