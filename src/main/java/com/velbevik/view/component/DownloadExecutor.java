package com.velbevik.view.component;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * {@link ThreadPoolExecutor} with a fixed pool size and an unbounded queue.
 */
final class DownloadExecutor extends ThreadPoolExecutor {

	public DownloadExecutor(final int poolSize) {
		// Core size equals max size, so the 10 s keep-alive does not apply to core threads. Extra
		// tasks wait in the queue without limit.
		super(poolSize, poolSize, 10, TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>());
	}
}
