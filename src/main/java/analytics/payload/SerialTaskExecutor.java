/*
 * Subclass of v1_2 that passes true as the third constructor argument and forwards m and n
 * unchanged.
 */
package analytics.payload;

import java.util.concurrent.Future;

public class SerialTaskExecutor extends com.flurry.sdk.v1_2 {
	public SerialTaskExecutor(String name, com.flurry.sdk.r1_2 rejectedTask) {
		super(name, rejectedTask, true);
	}

	@Override
	public Future<Void> m(Runnable task) {
		return super.m(task);
	}

	@Override
	public void n(Runnable event) {
		super.n(event);
	}
}
