/*
 * Holds listeners through weak references, so registering here does not keep a listener reachable.
 * The constructor records the runtime component type of the given array, and getListeners uses it
 * to build its typed result array. Operations drop references whose target has been collected as
 * they scan the list, and all of them lock on the instance.
 */
package lt.selmera.util.listener;

import java.lang.ref.WeakReference;
import java.lang.reflect.Array;
import java.util.ArrayList;

/**
 * This is the implementation of lt.selmera.util.listener.ListenerList that stores all listeners
 * as weak references.
 */
public class WeakListenerList<E> implements ListenerList<E> {

    private ArrayList<WeakReference<E>> listenerRefs = new ArrayList<WeakReference<E>>();

    private Class<?> listenerClass;

    /**
     * Constructs a new instance, using the given Array to determine the Class
     * and to populate the initial list.
     *
     */
    public WeakListenerList(E[] listeners) {
        if (listeners == null) {
            throw new IllegalArgumentException(
                    "ListenerList can't determine Listener class");
        }

        // For an array created as Runnable[], this is Runnable, so getListeners returns a real
        // Runnable[] rather than an Object[].
        this.listenerClass = listeners.getClass().getComponentType();

        for (E listener : listeners) {
            addListener(listener);
        }
    }

    @Override
    public final synchronized void addListener(E listener) {

        // Walking backwards lets remove(i) run without shifting indices not yet visited.
        for (int i = listenerRefs.size() - 1; i >= 0; i--) {
            WeakReference<E> ref = listenerRefs.get(i);
            if (ref.get() == null) {
                listenerRefs.remove(i);
            }
        }

        // No duplicate check: adding the same listener twice stores two references.
        listenerRefs.add(new WeakReference<E>(listener));
    }

    @Override
    @SuppressWarnings("unchecked")
    public final synchronized E[] getListeners() {
        E[] tempArray = (E[]) new Object[this.listenerRefs.size()];
        int i = this.listenerRefs.size() - 1;
        int validListeners = 0;
        // The backward walk returns listeners newest first: if A, B and C were added, the result
        // is C, B, A.
        for (; i >= 0; i--) {
            WeakReference<E> ref = listenerRefs.get(i);
            E listener = ref.get();
            if (listener == null) {
                listenerRefs.remove(i);
            } else {
                tempArray[validListeners] = listener;
                validListeners++;
            }
        }
        // only return the valid listeners
        E zzzTempArray[] = (E[]) Array.newInstance(listenerClass, validListeners);

        // Copying only the first validListeners slots drops the unused tail left by collected
        // listeners.
        System.arraycopy(tempArray, 0, zzzTempArray, 0, validListeners);
        return zzzTempArray;
    }

    @Override
    public final synchronized void removeListener(E listener) {
        final int sz = listenerRefs.size();
        for (int i = sz - 1; i >= 0; i--) {
            WeakReference<E> ref = listenerRefs.get(i);
            E tempListener = ref.get();
            if (tempListener == null) {
                listenerRefs.remove(i);
            } else {
                // The match is by identity, not equals.
                if (tempListener == listener) {
                    listenerRefs.remove(i);
                    // Stops at the first match from the end, so with duplicates only the most
                    // recently added copy is removed.
                    return;
                }
            }
        }
    }
}
