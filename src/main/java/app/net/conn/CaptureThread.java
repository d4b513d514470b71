package app.net.conn;

/**
 * A capture loop on a thread of its own (the screen encoder's, an audio recorder's): the loop runs
 * while isRunning(); stop() ends it and waits up to a second for the thread.
 */
public final class CaptureThread {

    private volatile boolean running;
    private Thread thread;

    public void start(Runnable loop, String name) {
        running = true;
        thread = new Thread(loop, name);
        thread.start();
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        running = false;
        Thread t = thread;
        if (t != null && t != Thread.currentThread()) {
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
