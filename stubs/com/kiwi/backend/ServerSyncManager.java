// Stand-in for the maker's client-library server queue (com.kiwi.backend.ServerSyncManager): tasks run in
// order on one background thread; a task that cannot reach the server stays pending and blocks the queue
// until resume(), a flush or the retry every RETRY_SECONDS sends it again (several pending tasks go as one
// batch request).
package com.kiwi.backend;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ServerSyncManager {
	static final int RETRY_SECONDS = 5;
	private final LinkedList<ServerTask> pending = new LinkedList<ServerTask>();
	private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "ServerSync");
		t.setDaemon(true);
		return t;
	});
	private volatile boolean blocked = false;
	private volatile boolean retryScheduled = false;

	public void execute(ServerTask task) {
		task.manager = this;
		synchronized (pending) {
			pending.add(task);
		}
		if (!blocked) {
			submit(this::drain);
		}
	}

	/** Sends every pending task now, on the calling thread. */
	public void flushPendingActions() {
		List<ServerTask> tasks;
		synchronized (pending) {
			tasks = new ArrayList<ServerTask>(pending);
			pending.clear();
		}
		if (tasks.isEmpty()) {
			return;
		}
		boolean sent;
		if (tasks.size() > 1 && ServerTask.batchUrl != null) {
			sent = ServerTask.sendBatch(tasks);
		} else {
			sent = true;
			for (int i = 0; i < tasks.size() && sent; i++) {
				sent = tasks.get(i).send();
				if (sent) {
					tasks.remove(i--);
				}
			}
		}
		if (!sent) {
			synchronized (pending) {
				pending.addAll(0, tasks);
			}
			block();
		} else {
			blocked = false;
		}
	}

	/** Unblocks the queue; with retryNow the pending tasks are sent again at once. */
	public void resume(boolean retryNow) {
		blocked = false;
		if (retryNow) {
			submit(this::flushPendingActions);
		} else {
			submit(this::drain);
		}
	}

	/** Sends what is pending in the background (the game calls it when it pauses). */
	public void forceSync() {
		submit(this::flushPendingActions);
	}

	public void onDestroy() {
		executor.shutdown();
	}

	/** Hands a task's result to the game; the Android manager posts it to the main thread. */
	protected void deliver(Runnable r) {
		try {
			r.run();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void submit(Runnable r) {
		if (!executor.isShutdown()) {
			executor.execute(r);
		}
	}

	private void block() {
		blocked = true;
		if (!retryScheduled && !executor.isShutdown()) {
			retryScheduled = true;
			executor.schedule(() -> {
				retryScheduled = false;
				if (blocked) {
					flushPendingActions();
				}
			}, RETRY_SECONDS, TimeUnit.SECONDS);
		}
	}

	private void drain() {
		while (!blocked) {
			ServerTask task;
			synchronized (pending) {
				task = pending.poll();
			}
			if (task == null) {
				return;
			}
			if (!task.send()) {
				synchronized (pending) {
					pending.addFirst(task);
				}
				block();
			}
		}
	}
}
