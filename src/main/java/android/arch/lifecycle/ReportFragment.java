/*
 * A fragment added to an activity that turns its own lifecycle callbacks into Lifecycle events on
 * the activity's LifecycleRegistry. e installs one per activity, and each callback then calls a
 * with the matching event. The create, start and resume callbacks first notify the optional a_2
 * field. Events are delivered only when the activity is a LifecycleRegistryOwner, or a
 * LifecycleOwner whose lifecycle is a LifecycleRegistry; any other activity is ignored.
 */
package android.arch.lifecycle;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class ReportFragment extends Fragment {
    private a_2 a;

    private void a(Lifecycle.Event event) {
        Activity activity = getActivity();
        if (activity instanceof LifecycleRegistryOwner) {
            ((LifecycleRegistryOwner) activity).getLifecycle().handleLifecycleEvent(event);
            // Returning here means a LifecycleRegistryOwner that is also a LifecycleOwner receives
            // each event only once.
            return;
        }

        if (activity instanceof LifecycleOwner) {
            Lifecycle lifecycle = ((LifecycleOwner) activity).getLifecycle();
            if (lifecycle instanceof LifecycleRegistry) {
                ((LifecycleRegistry) lifecycle).handleLifecycleEvent(event);
            }
        }
    }

    /**
     * b, c and d skip a null callback, which is always the case after onDestroy clears the field.
     */
    private void b(a_2 callback) {
        if (callback != null) {
            callback.onCreate();
        }
    }

    private void c(a_2 callback) {
        if (callback != null) {
            callback.a();
        }
    }

    private void d(a_2 callback) {
        if (callback != null) {
            callback.b();
        }
    }

    public static void e(Activity activity) {
        android.app.FragmentManager manager = activity.getFragmentManager();
        // The tag lookup keeps repeated calls from adding a second fragment.
        // executePendingTransactions applies the add at once, so a call made right after this one
        // finds the fragment.
        if (manager.findFragmentByTag("android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag") == null) {
            manager.beginTransaction().add(new ReportFragment(),
                    "android.arch.lifecycle.LifecycleDispatcher.report_fragment_tag").commit();
            manager.executePendingTransactions();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The callback runs before the event is dispatched; pause, stop and destroy dispatch the
        // event with no callback.
        b(a);
        a(Lifecycle.Event.ON_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        a(Lifecycle.Event.ON_DESTROY);
        // Cleared after ON_DESTROY is dispatched, so no callback is reached afterwards.
        a = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        a(Lifecycle.Event.ON_PAUSE);
    }

    @Override
    public void onResume() {
        super.onResume();
        c(a);
        a(Lifecycle.Event.ON_RESUME);
    }

    @Override
    public void onStart() {
        super.onStart();
        d(a);
        a(Lifecycle.Event.ON_START);
    }

    @Override
    public void onStop() {
        super.onStop();
        a(Lifecycle.Event.ON_STOP);
    }

    interface a_2 {
        void a();

        void b();

        void onCreate();
    }
}
