/*
 * Runs the contact screen, where the user can mail the app's support address or open one of four
 * web and social links. onViewCreated sets the activity title and routes the activity's floating
 * button and the four link views to the one onClick, which branches on the view id. The button
 * builds a plain-text mail from the typed message, and each link logs its own analytics label
 * before openUrl starts a viewer. The message field is emptied when the view is created and again
 * on every resume. A delayed show of the button sits on a handler that onDestroyView clears.
 */
package ddt.best.icon.pack.fragment;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;

import ddt.best.icon.pack.Analytics;
import ddt.best.icon.pack.MainActivity;
import ddt.best.icon.pack.R;

public final class ContactFragment extends Fragment implements View.OnClickListener {
    EditText messageField;
    FloatingActionButton fab;
    /**
     * Made on the thread that creates the fragment; it only carries the delayed fab.show, so
     * onDestroyView can drop that call in one step.
     */
    private Handler handler = new Handler();

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        ((MainActivity) getActivity()).titleBar.setTitle(getString(R.string.drawer_social));
        // The button is looked up in the activity, not in this fragment's view, so this fragment
        // becomes the listener of a view it does not inflate; onClick handles it under
        // fab_contact.
        this.fab = (FloatingActionButton) getActivity().findViewById(R.id.fab_contact);
        this.fab.setOnClickListener(this);

        this.messageField = (EditText) view.findViewById(R.id.editText);
        this.messageField.setText("");

        // These four views share this fragment as their listener, and onClick tells them apart by
        // id.
        view.findViewById(R.id.web_chrome).setOnClickListener(this);
        view.findViewById(R.id.social_gplus).setOnClickListener(this);
        view.findViewById(R.id.social_twitter).setOnClickListener(this);
        view.findViewById(R.id.web_blog).setOnClickListener(this);

        // The button appears 500 ms after the view is created. The runnable is posted on the
        // main-thread handler and removed when the view is destroyed.
        handler.postDelayed(new Runnable() {
            @Override
            public final void run() {
                fab.show();
            }
        }, 500);
    }

    @Override
    public final void onStart() {
        // Runs on every start, including a return from another activity, so each visit logs one
        // UI/Open event labelled contact.
        super.onStart();
        // GA
        Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP).send(new HitBuilders.EventBuilder("UI", "Open").setLabel("contact").build());
    }

    @Override
    public final void onResume() {
        // onResume also runs when the user comes back from the chooser opened in onClick, so the
        // field is empty again whether or not a mail was sent.
        super.onResume();
        // clear it
        this.messageField.setText("");
    }

    @Override
    public final void onDestroyView() {
        // A null token removes every pending callback and message on this handler, so the delayed
        // fab.show cannot run once the view is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    @Override
    public final void onClick(View v) {
        // Ids that none of the cases match fall through and do nothing.
        switch (v.getId()) {
            case R.id.fab_contact:
                // GA
                Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP).send(new HitBuilders.EventBuilder("UX", "Button").setLabel("contact_email").build());
                // send email
                String messageText = this.messageField.getText().toString();

                // EXTRA_EMAIL takes an array of addresses, here the single app_email string; the
                // subject is "Theme Support for " plus app_name, and the body is the typed text,
                // which may be empty.
                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getActivity().getResources().getString(R.string.app_email)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Theme Support for " + getActivity().getResources().getString(R.string.app_name));
                emailIntent.putExtra(Intent.EXTRA_TEXT, messageText);

                // Wrapping the intent in a chooser lets the user pick a mail app every time
                // instead of a stored default.
                getActivity().startActivity(Intent.createChooser(emailIntent, "Send eMail.."));
                break;
            // Each link case logs a UX/Button event with its own label, then hands the string
            // resource to openUrl.
            case R.id.web_chrome:
                Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP).send(new HitBuilders.EventBuilder("UX", "Button").setLabel("visit_website").build());
                openUrl(getString(R.string.app_website));
                break;
            case R.id.web_blog:
                Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP).send(new HitBuilders.EventBuilder("UX", "Button").setLabel("visit_blog").build());
                openUrl(getString(R.string.app_blog));
                break;
            case R.id.social_gplus:
                Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP).send(new HitBuilders.EventBuilder("UX", "Button").setLabel("visit_gplus").build());
                openUrl(getString(R.string.app_gplus));
                break;
            case R.id.social_twitter:
                Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP).send(new HitBuilders.EventBuilder("UX", "Button").setLabel("visit_twitter").build());
                openUrl(getString(R.string.app_twitter));
                break;
        }
    }

    /**
     * Parses the string into a Uri and starts an ACTION_VIEW activity; catching RuntimeException
     * also catches ActivityNotFoundException when nothing can open the URL, so the failure is
     * printed and logged to Crashlytics instead of ending the app.
     */
    private void openUrl(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
        } catch (RuntimeException e) {
            e.printStackTrace();
            Crashlytics.getInstance().core.logException(e);
        }
    }

    @Override
    public final Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        // Returning null when entering leaves the default transition in place; only the exit uses
        // the slide-left animator resource.
        if (enter) {
            return null;
        } else {
            return AnimatorInflater.loadAnimator(getActivity(), R.animator.fragment_slide_left_exit);
        }
    }
}
