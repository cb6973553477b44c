/*
 * Stand-in for android.arch.lifecycle:viewmodel, which no registry serves: hands out the model
 * of a class from a store, creating it through a factory the first time.
 */
package android.arch.lifecycle;

import android.app.Application;

public class ViewModelProvider {

    private static final String KEY_PREFIX = "android.arch.lifecycle.ViewModelProvider.Key:";

    /** Creates the models a provider doesn't hold yet. */
    public interface Factory {
        <T extends ViewModel> T create(Class<T> modelClass);
    }

    /** Creates models through their public no-argument constructor. */
    public static class AndroidViewModelFactory implements Factory {

        private static AndroidViewModelFactory instance;

        public AndroidViewModelFactory(Application application) {
        }

        public static AndroidViewModelFactory getInstance(Application application) {
            if (instance == null) {
                instance = new AndroidViewModelFactory(application);
            }
            return instance;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            try {
                return modelClass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create an instance of " + modelClass, e);
            }
        }
    }

    private final ViewModelStore store;
    private final Factory factory;

    public ViewModelProvider(ViewModelStore store, Factory factory) {
        this.store = store;
        this.factory = factory;
    }

    public <T extends ViewModel> T get(Class<T> modelClass) {
        String name = modelClass.getCanonicalName();
        if (name == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        return get(KEY_PREFIX + name, modelClass);
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(String key, Class<T> modelClass) {
        ViewModel model = store.get(key);
        if (modelClass.isInstance(model)) {
            return (T) model;
        }
        T created = factory.create(modelClass);
        store.put(key, created);
        return created;
    }
}
