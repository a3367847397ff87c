/*
 * Shows a loading placeholder whose spinner belongs to the host activity, not to this fragment's
 * layout. The spinner is made visible when this view is created and hidden when it is destroyed,
 * and an open event is sent on each start.
 */
package ddt.best.icon.pack.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.analytics.HitBuilders;

import ddt.best.icon.pack.Analytics;
import ddt.best.icon.pack.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public final class LoadingFragment extends Fragment {
    CircularProgressBar progressSpinner;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_loading, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        progressSpinner = (CircularProgressBar) getActivity().findViewById(R.id.loading_progressSpinner);
        progressSpinner.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onStart() {
        super.onStart();
        Analytics.getInstance().getTracker(Analytics.TrackerTarget.APP).send(new HitBuilders.EventBuilder("UI", "open").setLabel("loading").build());
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // INVISIBLE hides the activity's spinner but keeps its layout space.
        progressSpinner.setVisibility(View.INVISIBLE);
    }
}
