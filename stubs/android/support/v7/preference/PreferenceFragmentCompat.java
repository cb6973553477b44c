/*
 * Stand-in for android.support.v7.preference.PreferenceFragmentCompat of the preference-v7 28.0.0 support library
 * (not served above 23.2.1): a fragment that builds its screen in onCreatePreferences (from preference XML or
 * added preferences) and lists the screen's visible preferences in a RecyclerView, one row each; a tap on a row
 * clicks the preference, dialog preferences open in onDisplayPreferenceDialog and a nested screen asks the
 * activity (OnPreferenceStartScreenCallback) to show it.
 */
package android.support.v7.preference;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class PreferenceFragmentCompat extends Fragment implements PreferenceManager.OnPreferenceTreeClickListener,
        PreferenceManager.OnDisplayPreferenceDialogListener, PreferenceManager.OnNavigateToScreenListener,
        DialogPreference.TargetFragment {

    public static final String ARG_PREFERENCE_ROOT = "android.support.v7.preference.PreferenceFragmentCompat.PREFERENCE_ROOT";

    private static final String DIALOG_FRAGMENT_TAG = "android.support.v7.preference.PreferenceFragment.DIALOG";

    public interface OnPreferenceStartScreenCallback {
        boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref);
    }

    public interface OnPreferenceDisplayDialogCallback {
        boolean onPreferenceDisplayDialog(PreferenceFragmentCompat caller, Preference pref);
    }

    private PreferenceManager preferenceManager;
    private RecyclerView list;
    private final PreferenceAdapter adapter = new PreferenceAdapter();
    private boolean bound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferenceManager = new PreferenceManager(requireContext());
        preferenceManager.setOnNavigateToScreenListener(this);
        String rootKey = getArguments() != null ? getArguments().getString(ARG_PREFERENCE_ROOT) : null;
        onCreatePreferences(savedInstanceState, rootKey);
    }

    public abstract void onCreatePreferences(Bundle savedInstanceState, String rootKey);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new RecyclerView(inflater.getContext());
        list.setId(android.R.id.list);
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindPreferences();
    }

    @Override
    public void onStart() {
        super.onStart();
        preferenceManager.setOnPreferenceTreeClickListener(this);
        preferenceManager.setOnDisplayPreferenceDialogListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        preferenceManager.setOnPreferenceTreeClickListener(null);
        preferenceManager.setOnDisplayPreferenceDialogListener(null);
    }

    @Override
    public void onDestroyView() {
        unbindPreferences();
        list = null;
        super.onDestroyView();
    }

    public PreferenceManager getPreferenceManager() {
        return preferenceManager;
    }

    public PreferenceScreen getPreferenceScreen() {
        return preferenceManager.getPreferenceScreen();
    }

    public void setPreferenceScreen(PreferenceScreen preferenceScreen) {
        if (preferenceManager.setPreferences(preferenceScreen)) {
            bound = false;
            if (list != null) {
                bindPreferences();
            }
        }
    }

    public void addPreferencesFromResource(int preferencesResId) {
        PreferenceScreen screen = preferenceManager.inflateFromResource(requireContext(), preferencesResId, getPreferenceScreen());
        setPreferenceScreen(screen);
    }

    @Override
    public Preference findPreference(CharSequence key) {
        return preferenceManager == null ? null : preferenceManager.findPreference(key);
    }

    public RecyclerView getListView() {
        return list;
    }

    private void bindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null && !bound) {
            screen.onAttached();
            bound = true;
        }
        adapter.rebuild();
    }

    private void unbindPreferences() {
        PreferenceScreen screen = getPreferenceScreen();
        if (screen != null && bound) {
            screen.onDetached();
        }
        bound = false;
    }

    /** A dialog preference opens its dialog from its own click (DialogPreference.onClick, a drop-down its spinner). */
    @Override
    public boolean onPreferenceTreeClick(Preference preference) {
        return false;
    }

    @Override
    public void onNavigateToScreen(PreferenceScreen preferenceScreen) {
        if (getActivity() instanceof OnPreferenceStartScreenCallback) {
            ((OnPreferenceStartScreenCallback) getActivity()).onPreferenceStartScreen(this, preferenceScreen);
        }
    }

    /** Dialog preferences the activity doesn't show itself have no dialog of their own here: the subclass shows it. */
    @Override
    public void onDisplayPreferenceDialog(Preference preference) {
        if (getActivity() instanceof OnPreferenceDisplayDialogCallback
                && ((OnPreferenceDisplayDialogCallback) getActivity()).onPreferenceDisplayDialog(this, preference)) {
            return;
        }
        if (requireFragmentManager().findFragmentByTag(DIALOG_FRAGMENT_TAG) != null) {
            return;
        }
        throw new IllegalArgumentException("Tried to display dialog for unknown preference type. Did you forget to "
                + "override onDisplayPreferenceDialog()?");
    }

    /** The rows: the visible preferences of the screen, the children of groups that share its screen flattened in. */
    private final class PreferenceAdapter extends RecyclerView.Adapter<PreferenceViewHolder>
            implements Preference.OnPreferenceChangeInternalListener {

        private final List<Preference> rows = new ArrayList<>();

        void rebuild() {
            rows.clear();
            PreferenceScreen screen = getPreferenceScreen();
            if (screen != null) {
                screen.setOnPreferenceChangeInternalListener(this);
                flatten(screen);
            }
            notifyDataSetChanged();
        }

        private void flatten(PreferenceGroup group) {
            for (int i = 0; i < group.getPreferenceCount(); i++) {
                Preference preference = group.getPreference(i);
                preference.setOnPreferenceChangeInternalListener(this);
                if (!preference.isVisible()) {
                    continue;
                }
                rows.add(preference);
                if (preference instanceof PreferenceGroup && ((PreferenceGroup) preference).isOnSameScreenAsChildren()) {
                    flatten((PreferenceGroup) preference);
                }
            }
        }

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        @Override
        public PreferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PreferenceViewHolder(rows.get(viewType).onCreateView(parent));
        }

        @Override
        public void onBindViewHolder(PreferenceViewHolder holder, int position) {
            rows.get(position).onBindViewHolder(holder);
        }

        @Override
        public void onPreferenceChange(Preference preference) {
            int index = rows.indexOf(preference);
            if (index >= 0) {
                notifyItemChanged(index);
            }
        }

        @Override
        public void onPreferenceHierarchyChange(Preference preference) {
            if (list != null && !list.isComputingLayout()) {
                rebuild();
            } else {
                rows.clear();
                PreferenceScreen screen = getPreferenceScreen();
                if (screen != null) {
                    flatten(screen);
                }
            }
        }
    }

}
