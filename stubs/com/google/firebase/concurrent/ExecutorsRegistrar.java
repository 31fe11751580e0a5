// Stands in for com.google.firebase.concurrent.ExecutorsRegistrar: a and b are the lazily made
// shared executors (background and lightweight) Firebase components ask for.
package com.google.firebase.concurrent;

import inject.Provider;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public final class ExecutorsRegistrar {
	public static final Provider<ScheduledExecutorService> a = lazy(4, "firebase-background");
	public static final Provider<ScheduledExecutorService> b = lazy(Math.max(2, Runtime.getRuntime().availableProcessors()), "firebase-lite");

	private ExecutorsRegistrar() {
	}

	private static Provider<ScheduledExecutorService> lazy(int threads, String name) {
		return new Provider<ScheduledExecutorService>() {
			private ScheduledExecutorService executor;

			@Override
			public synchronized ScheduledExecutorService get() {
				if (executor == null) {
					executor = Executors.newScheduledThreadPool(threads, runnable -> {
						Thread thread = new Thread(runnable, name);
						thread.setDaemon(true);
						return thread;
					});
				}
				return executor;
			}
		};
	}
}
