/*
 * Stand-in for android.arch.lifecycle:viewmodel, which no registry serves: whatever keeps a
 * ViewModelStore (the support library's FragmentActivity and Fragment).
 */
package android.arch.lifecycle;

public interface ViewModelStoreOwner {

    ViewModelStore getViewModelStore();
}
