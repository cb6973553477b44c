/*
 * Stand-in for android.arch.lifecycle:viewmodel, which no registry serves: holds the models of
 * one activity or fragment by key and clears them when its owner is finished.
 */
package android.arch.lifecycle;

import java.util.HashMap;
import java.util.Map;

public class ViewModelStore {

    private final Map<String, ViewModel> models = new HashMap<>();

    final ViewModel get(String key) {
        return models.get(key);
    }

    final void put(String key, ViewModel model) {
        ViewModel old = models.put(key, model);
        if (old != null && old != model) {
            old.onCleared();
        }
    }

    /** Tells every model that it is no longer used and forgets them all. */
    public final void clear() {
        for (ViewModel model : models.values()) {
            model.onCleared();
        }
        models.clear();
    }
}
