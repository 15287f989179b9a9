package com.draralio.weather.widgets;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listeners of one event; fireListener hands each of them to the trigger.
 */
public class EventDispatcher<T> {

	private final CopyOnWriteArrayList<T> listeners = new CopyOnWriteArrayList<T>();

	public abstract class ListenerTrigger {
		public abstract void trigger(T listener);
	}

	public void addListener(T listener) {
		listeners.addIfAbsent(listener);
	}

	public void fireListener(ListenerTrigger trigger) {
		for (T listener : listeners) {
			trigger.trigger(listener);
		}
	}
}
