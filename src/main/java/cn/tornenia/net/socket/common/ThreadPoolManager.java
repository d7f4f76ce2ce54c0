/*
 * Wraps a ThreadPoolExecutor whose core size, maximum size and queue capacity come from string
 * values in a config map. The queue is a bounded ArrayBlockingQueue with a caller-runs policy, so
 * once the queue and the maximum threads are full, the submitting thread runs the task itself. The
 * other methods read threadPool and assume start has run.
 */
package cn.tornenia.net.socket.common;

import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

	private ThreadPoolExecutor threadPool = null;

	private int workQueue;

	public void start(Map<String, String> config) throws Exception {
		// Integer.parseInt throws NumberFormatException when a key is missing (null) or not
		// numeric, and then no pool is created.
		int corePoolSize = Integer.parseInt(config.get("corePoolSize"));
		int maximumPoolSize = Integer.parseInt(config.get("maximumPoolSize"));
		int workQueue = Integer.parseInt(config.get("workQueue"));

		// Threads above the core size are let go after 10 seconds idle.
		threadPool = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
				10000L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue(
						workQueue), new ThreadPoolExecutor.CallerRunsPolicy());

		this.workQueue = workQueue;
	}

	public void stop() {
		if (this.threadPool != null)
			this.threadPool.shutdown();
	}

	public void execute(Thread task) {
		this.threadPool.execute(task);
	}

	public boolean isWorkQueueFull() {
		int size = this.threadPool.getQueue().size();
		// The queue never holds more than the capacity given in start, so this is true only when
		// it is exactly full.
		return size >= this.workQueue;
	}

	public boolean hasExecutingTask() {
		// Tasks submitted minus tasks finished counts tasks that are queued or running; both
		// counts are approximate while the pool is busy.
		return this.threadPool.getTaskCount()
				- this.threadPool.getCompletedTaskCount() > 0L;
	}

	public void getThing() {
		System.out.println("active:" + this.threadPool.getActiveCount()
				+ " max:" + this.threadPool.getMaximumPoolSize() + " min:"
				+ this.threadPool.getCorePoolSize());
	}

	public ThreadPoolExecutor getThreadPoolExecutor() {
		return this.threadPool;
	}

	public int getWorkQueueCapacity() {
		return this.workQueue;
	}
}
