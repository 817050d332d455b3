package com.cysanix.smarttouch.sem.tools.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs the workers one at a time, since they share the one smart card. isWorking is true from
 * execute until the worker's run has returned, and the components refuse direct card access
 * meanwhile.
 */
public class WorkerPoolExecutor {
	public static WorkerPoolExecutor instance = null;

	public ExecutorService m_oExecutor = Executors.newSingleThreadExecutor();
	public AtomicInteger m_nWorking = new AtomicInteger();

	public static synchronized WorkerPoolExecutor getInstance() {
		if (instance == null) {
			instance = new WorkerPoolExecutor();
		}
		return instance;
	}

	public void execute(final Runnable worker) {
		m_nWorking.incrementAndGet();
		m_oExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					worker.run();
				} finally {
					m_nWorking.decrementAndGet();
				}
			}
		});
	}

	public boolean isWorking() {
		return m_nWorking.get() > 0;
	}
}
