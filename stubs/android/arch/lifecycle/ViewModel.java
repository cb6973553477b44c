/*
 * Stand-in for android.arch.lifecycle:viewmodel, which no registry serves: a screen's model
 * that outlives configuration changes and is told when its store lets it go.
 */
package android.arch.lifecycle;

public abstract class ViewModel {

    /** Called once, when the store that holds this model is cleared. */
    protected void onCleared() {
    }
}
