/*
 * Converts any observer object into a GenericLifecycleObserver for dispatching lifecycle events.
 * Objects that implement FullLifecycleObserver are wrapped, and GenericLifecycleObserver objects
 * are returned as is. All other objects are classified by class: e looks up or computes the type
 * code and caches it in map a, while g stores the generated-adapter constructors for type 2
 * classes in map b. d must read b only after e has returned 2, because g is what fills b. Both
 * maps are static and shared by every call.
 */
package android.arch.lifecycle;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Observer type codes: 1 = handled reflectively, 2 = handled by generated adapters
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class h {

    /**
     * Type code per class, written once by e so each class is classified only once.
     */
    private static Map<Class, Integer> a = new HashMap<>();
    /**
     * Adapter constructors for each class of type 2. The list is never empty: it is either the one
     * constructor found directly or a merge of the non-empty lists of its observer supertypes.
     */
    private static Map<Class, List<Constructor<? extends GeneratedAdapter>>> b = new HashMap<>();

    /**
     * Any reflection failure, including an exception thrown inside the adapter constructor, is
     * rethrown unchecked, so it surfaces from d.
     */
    private static GeneratedAdapter a(Constructor<? extends GeneratedAdapter> ctor, Object observer) {
        try {
            return ctor.newInstance(observer);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the adapter class name from the canonical name with the package stripped, passes it
     * through c, then prefixes the package again; e.g. com.x.Outer.Inner in package com.x becomes
     * com.x.Outer_Inner_LifecycleAdapter. A missing class yields null, but an existing class with
     * no constructor taking klass throws.
     */
    @Nullable
    private static Constructor<? extends GeneratedAdapter> b(Class<?> klass) {
        try {
            Package aPackage = klass.getPackage();
            String name = klass.getCanonicalName();
            String fullPackage = aPackage != null ? aPackage.getName() : "";
            // The +1 skips the dot that follows the package name.
            String adapterName = !fullPackage.isEmpty()
                    ? name.substring(fullPackage.length() + 1)
                    : name;
            adapterName = c(adapterName);
            String className = !fullPackage.isEmpty()
                    ? fullPackage + "." + adapterName
                    : adapterName;
            Constructor<? extends GeneratedAdapter> constructor
                    = ((Constructor<? extends GeneratedAdapter>) Class.forName(className)
                    .getDeclaredConstructor(klass));
            // Made accessible so that a can still invoke a non-public adapter constructor.
            if (!constructor.isAccessible()) {
                constructor.setAccessible(true);
            }
            return constructor;
        } catch (ClassNotFoundException e) {
            return null;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Every dot becomes an underscore, so a nested name such as Outer.Inner maps to a single flat
     * name before the suffix is added.
     */
    public static String c(String syntheticAccesClassName) {
        String name = syntheticAccesClassName.replace(".", "_");
        String suffix = "_LifecycleAdapter";

        return name + suffix;
    }

    /**
     * FullLifecycleObserver is tested first, so an object implementing both interfaces is wrapped
     * rather than returned directly.
     */
    @NonNull
    static GenericLifecycleObserver d(Object object) {
        if (object instanceof FullLifecycleObserver) {
            return new FullLifecycleObserverAdapter((FullLifecycleObserver) object);
        }
        if (object instanceof GenericLifecycleObserver) {
            return (GenericLifecycleObserver) object;
        }
        final Class<?> klass = object.getClass();
        int type = e(klass);
        if (type == 2) {
            List<Constructor<? extends GeneratedAdapter>> constructors = b.get(klass);
            // A single constructor gets the single-adapter wrapper. With several, e.g. one from a
            // superclass and one from an interface, each gets its own adapter bound to the same
            // object.
            if (constructors.size() == 1) {
                final GeneratedAdapter adapter = a(constructors.get(0), object);
                return new SingleGeneratedAdapterObserver(adapter);
            }
            GeneratedAdapter[] adapters = new GeneratedAdapter[constructors.size()];
            for (int i = 0; i < constructors.size(); i++) {
                adapters[i] = a(constructors.get(i), object);
            }
            return new CompositeGeneratedAdaptersObserver(adapters);
        }
        return new ReflectiveGenericLifecycleObserver(object);
    }

    /**
     * Memoized, and the recursive calls g makes for supertypes also pass through here, so each
     * supertype is classified once.
     */
    private static int e(Class<?> klass) {
        if (a.containsKey(klass)) {
            return a.get(klass);
        }
        int type = g(klass);
        a.put(klass, type);
        return type;
    }

    /**
     * The null check covers the superclass of Object and of interfaces.
     */
    private static boolean f(Class<?> klass) {
        return klass != null && LifecycleObserver.class.isAssignableFrom(klass);
    }

    private static int g(Class<?> klass) {
        // Anonymous and local classes have no canonical name, so no adapter name can be formed for
        // them.
        if (klass.getCanonicalName() == null) {
            return 1;
        }
        Constructor<? extends GeneratedAdapter> constructor = b(klass);
        if (constructor != null) {
            b.put(klass, Collections.<Constructor<? extends GeneratedAdapter>>singletonList(constructor));
            return 2;
        }

        // When a_2.c_3.d returns true, the class is type 1 without its supertypes being examined.
        if (a_2.c_3.d(klass)) {
            return 1;
        }

        Class<?> superclass = klass.getSuperclass();
        List<Constructor<? extends GeneratedAdapter>> constructors = null;
        // Any observer supertype of type 1 makes the whole class type 1, because adapters and
        // reflection are never mixed for one class.
        if (f(superclass)) {
            if (e(superclass) == 1) {
                return 1;
            }
            // Copied so that appending interface constructors leaves the superclass's cached list
            // untouched; that list may be an immutable singleton.
            constructors = new ArrayList<>(b.get(superclass));
        }
        for (Class<?> intrface : klass.getInterfaces()) {
            if (f(intrface)) {
                if (e(intrface) == 1) {
                    return 1;
                }
                if (constructors == null) {
                    constructors = new ArrayList<>();
                }
                constructors.addAll(b.get(intrface));
            }
        }
        // Null here means no observer supertype was found, so the class falls back to reflection.
        if (constructors != null) {
            b.put(klass, constructors);
            return 2;
        }

        return 1;
    }
}
