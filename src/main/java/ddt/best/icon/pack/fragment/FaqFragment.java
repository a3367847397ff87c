/*
 * Shows a FAQ as a preference-style list loaded from an XML resource. The list's background is
 * painted light or dark to match the theme mode that ThemeUtil reports.
 */
package ddt.best.icon.pack.fragment;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ddt.best.icon.pack.R;
import ddt.best.icon.pack.util.ThemeUtil;

public final class FaqFragment extends PreferenceFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        int theme = ThemeUtil.getThemeMode(getActivity());
        // Mode 0 selects the light background colour, and any other value selects the dark one.
        if (theme == 0) {
            view.setBackgroundColor(getResources().getColor(R.color.back_material_light));
        } else {
            view.setBackgroundColor(getResources().getColor(R.color.back_material_dark));
        }
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences_faq);
    }
}
