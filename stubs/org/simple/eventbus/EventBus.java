// Stand-in for AndroidEventBus (org.simple.eventbus), which no registry serves: finds the @Subscriber methods of a registered
// object by reflection (its class first, then its superclasses; a method whose name and parameter type a subclass already
// subscribes is not taken again) and delivers each posted event on the main thread to every method whose parameter type
// accepts the event's class.
package org.simple.eventbus;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EventBus {

	private static final EventBus sDefault = new EventBus();

	/** One entry per subscribed method of a registered object. */
	private static class Subscription {
		final Object subscriber;
		final Method method;

		Subscription(Object subscriber, Method method) {
			this.subscriber = subscriber;
			this.method = method;
		}
	}

	private final List<Subscription> mSubscriptions = new CopyOnWriteArrayList<Subscription>();
	private Handler mMainHandler;

	public static EventBus getDefault() {
		return sDefault;
	}

	public synchronized void register(Object subscriber) {
		if (subscriber == null) {
			return;
		}
		for (Subscription s : mSubscriptions) {
			if (s.subscriber == subscriber) {
				return;
			}
		}
		List<Method> found = new ArrayList<Method>();
		for (Class<?> c = subscriber.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getAnnotation(Subscriber.class) == null || m.getParameterTypes().length != 1 || isTaken(found, m)) {
					continue;
				}
				m.setAccessible(true);
				found.add(m);
				mSubscriptions.add(new Subscription(subscriber, m));
			}
		}
	}

	private static boolean isTaken(List<Method> found, Method m) {
		for (Method f : found) {
			if (f.getName().equals(m.getName()) && f.getParameterTypes()[0] == m.getParameterTypes()[0]) {
				return true;
			}
		}
		return false;
	}

	public synchronized void unregister(Object subscriber) {
		for (Subscription s : mSubscriptions) {
			if (s.subscriber == subscriber) {
				mSubscriptions.remove(s);
			}
		}
	}

	public void post(final Object event) {
		if (event == null) {
			return;
		}
		if (Looper.myLooper() == Looper.getMainLooper()) {
			deliver(event);
			return;
		}
		synchronized (this) {
			if (mMainHandler == null) {
				mMainHandler = new Handler(Looper.getMainLooper());
			}
		}
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				deliver(event);
			}
		});
	}

	private void deliver(Object event) {
		for (Subscription s : mSubscriptions) {
			// A subscriber unregistered by an earlier receiver of this event gets nothing more.
			if (!s.method.getParameterTypes()[0].isInstance(event) || !mSubscriptions.contains(s)) {
				continue;
			}
			try {
				s.method.invoke(s.subscriber, event);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				// As with the library, a failing receiver is reported and the others still get the event.
				e.getCause().printStackTrace();
			}
		}
	}

	public synchronized void clear() {
		mSubscriptions.clear();
	}
}
