// Stand-in for Atlassian Event: delivers each published event to the registered listeners and prints it.
package com.atlassian.event.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class EventPublisher {

	private final List<Object> listeners = new ArrayList<Object>();

	public synchronized void register(Object listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public synchronized void unregister(Object listener) {
		listeners.remove(listener);
	}

	/**
	 * Annotated listener methods get the events their parameter accepts; legacy listeners get the
	 * classes they name, or every event when they name none.
	 */
	public void publish(Object event) {
		System.out.println("event: " + event);
		for (Object listener : new ArrayList<Object>(listeners)) {
			try {
				for (Method method : listener.getClass().getMethods()) {
					if (method.isAnnotationPresent(EventListener.class) && method.getParameterTypes().length == 1
							&& method.getParameterTypes()[0].isInstance(event)) {
						method.invoke(listener, event);
					}
				}
				if (listener instanceof com.atlassian.event.EventListener
						&& event instanceof com.atlassian.event.Event) {
					com.atlassian.event.EventListener legacy = (com.atlassian.event.EventListener) listener;
					if (handles(legacy.getHandledEventClasses(), event)) {
						legacy.handleEvent((com.atlassian.event.Event) event);
					}
				}
			} catch (IllegalAccessException | InvocationTargetException ex) {
				Throwable cause = ex instanceof InvocationTargetException ? ex.getCause() : ex;
				System.out.println("listener failed: " + cause);
			}
		}
	}

	private static boolean handles(Class[] classes, Object event) {
		if (classes == null || classes.length == 0) {
			return true;
		}
		for (Class cls : classes) {
			if (cls.isInstance(event)) {
				return true;
			}
		}
		return false;
	}
}
