/*
 * Queue with a lazily started thread: enqueue starts one running drain when none is alive, and
 * drain calls the subclass's run until the queue is empty.
 */
package com.ixlalor.tv.call.api.worker;

import java.util.concurrent.ConcurrentLinkedQueue;

public class QueueWorker<T> implements Runnable {

    protected ConcurrentLinkedQueue<T> queue = new ConcurrentLinkedQueue<>();
    protected Thread thread;

    public synchronized void enqueue(T message) {
        queue.add(message);

        // start a new worker thread when none is running
        if (null == thread || !thread.isAlive()) {
            thread = new Thread(this::drain);
            thread.start();
        }
    }

    private void drain() {
        while (true) {
            run();
            // Checked under the lock enqueue holds, so a message added after run returns is either
            // seen here and drained, or arrives after thread is cleared and starts a new thread.
            synchronized (this) {
                if (queue.isEmpty()) {
                    thread = null;
                    return;
                }
            }
        }
    }

    @Override
    public void run() {

    }
}
