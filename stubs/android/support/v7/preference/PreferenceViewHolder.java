/*
 * Stand-in for android.support.v7.preference.PreferenceViewHolder of the preference-v7 28.0.0 support library
 * (not served above 23.2.1): the RecyclerView holder of one preference's row, caching its view lookups.
 */
package android.support.v7.preference;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public class PreferenceViewHolder extends RecyclerView.ViewHolder {

    private final SparseArray<View> cachedViews = new SparseArray<>(4);

    PreferenceViewHolder(View itemView) {
        super(itemView);
    }

    public View findViewById(int id) {
        View cached = cachedViews.get(id);
        if (cached != null) {
            return cached;
        }
        View view = itemView.findViewById(id);
        if (view != null) {
            cachedViews.put(id, view);
        }
        return view;
    }
}
