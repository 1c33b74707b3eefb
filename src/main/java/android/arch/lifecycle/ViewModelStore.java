/*
 * Holds ViewModels by key and calls onCleared on each one as it leaves, whether it is replaced by
 * put under the same key or dropped by clear.
 */
package android.arch.lifecycle;

import java.util.HashMap;

public class ViewModelStore {

    private final HashMap<String, ViewModel> a = new HashMap<>();

    public final void clear() {
        for (ViewModel vm : a.values()) {
            vm.onCleared();
        }
        a.clear();
    }

    final ViewModel get(String key) {
        return a.get(key);
    }

    final void put(String key, ViewModel viewModel) {
        ViewModel oldViewModel = a.put(key, viewModel);
        if (oldViewModel != null) {
            oldViewModel.onCleared();
        }
    }
}
