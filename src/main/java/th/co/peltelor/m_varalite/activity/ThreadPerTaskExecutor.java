/*
 * Runs each submitted task on a newly started thread of its own.
 */
package th.co.peltelor.m_varalite.activity;

import java.util.concurrent.Executor;

class ThreadPerTaskExecutor implements Executor {
	@Override
	public void execute(Runnable r) {
		new Thread(r).start();
	}
}
