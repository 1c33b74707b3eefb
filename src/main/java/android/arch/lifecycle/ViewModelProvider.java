/*
 * Hands out ViewModels kept in a ViewModelStore, asking the Factory for a new one only when the
 * store holds no instance of the requested class under the key.
 */
package android.arch.lifecycle;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

public class ViewModelProvider {
    private final Factory a;
    private final ViewModelStore b;

    public ViewModelProvider(@NonNull ViewModelStore store, @NonNull Factory factory) {
        this.a = factory;
        this.b = store;
    }

    @MainThread
    @NonNull
    public <T extends ViewModel> T get(@NonNull Class<T> modelClass) {
        String canonicalName = modelClass.getCanonicalName();
        if (canonicalName == null) {
            throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        }
        // For a class com.x.Foo the key is
        // android.arch.lifecycle.ViewModelProvider.DefaultKey:com.x.Foo, giving one instance per
        // class per store.
        return b("android.arch.lifecycle.ViewModelProvider"
                + ".DefaultKey:" + canonicalName, modelClass);
    }

    @MainThread
    @NonNull
    public <T extends ViewModel> T b(@NonNull String key,
            @NonNull Class<T> modelClass) {
        ViewModel viewModel = b.get(key);
        // isInstance is false for null, so a missing key also leads to creation. A stored model of
        // another class under the same key is replaced, and put calls onCleared on it.
        if (modelClass.isInstance(viewModel)) {
            return (T) viewModel;
        } else {
            viewModel = a.create(modelClass);
            b.put(key, viewModel);
            return (T) viewModel;
        }
    }

    public interface Factory {
        @NonNull
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass);
    }
}
