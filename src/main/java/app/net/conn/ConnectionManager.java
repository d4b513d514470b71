/*
 * Pairs TCP sockets into mirroring sessions: one selector thread runs a short handshake on each
 * submitted channel, and once every channel kind for one task name has finished, the group goes to
 * a ConnectionTask on its own executor thread. init picks server or client handlers, stores the
 * singleton and starts the SelectorLoop; submit queues a ChannelRequest that the loop turns into a
 * handler on its next pass. A client finishes its connect, sends a 4-byte length plus the task
 * name bytes and waits for a 1-byte ack; a server accepts, reads that frame, takes the name from
 * it and writes the ack. Handlers not grouped within 8 seconds of creation are closed, except
 * listening channels, and each ConnectionTask then owns its channels until it releases them.
 */
package app.net.conn;

import android.os.SystemClock;

import app.channel.Channel2;
import app.channel.ChannelManager2;
import app.config.MirrorConfig;
import app.config.MirrorSession;
import app.media.buffer.Logger2;
import app.message.ChannelKey;
import app.message.ChannelType;
import app.stream.transport.ConnectionHandler;

import java.io.Closeable;
import java.io.IOException;
import java.net.StandardSocketOptions;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Public entry point: channel work is forwarded to the single Dispatcher held here, and tasks
 * awaiting a connect decision are tracked in a synchronized list.
 */
public class ConnectionManager {

    /**
     * Written once inside init under the class lock; volatile so getInstance on other threads sees
     * the fully built object.
     */
    private static volatile ConnectionManager instance;
    /**
     * ConnectionTasks sit here from just before their listener's onConnectRequest call until the
     * approval wait ends; guarded by this manager's monitor.
     */
    private final ArrayList<MirrorListeners.Cancelable> tasks = new ArrayList<>();
    /**
     * The SelectorLoop started by init; submit only calls its enqueue, which can be used from any
     * thread.
     */
    private final Dispatcher processor;

    private ConnectionManager(Dispatcher pr) {
        processor = pr;
    }

    /**
     * Null is skipped and IOException swallowed, so the cleanup loops that call this keep closing
     * the rest.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            // ignore
        }
    }

    /**
     * Fails fast with a RuntimeException when init has not completed, rather than returning null.
     */
    public static ConnectionManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("sConnectionManager == null");
        }
        return instance;
    }

    private void addTask(MirrorListeners.Cancelable task) {
        synchronized (this) {
            tasks.add(task);
        }
    }

    /**
     * Double-checked locking: only the first successful call builds the loop, so a later call with
     * a different role has no effect. Selector.open in the SelectorLoop constructor can throw
     * IOException, in which case instance stays null and a later call may retry.
     */
    public static void init(Role role) throws IOException {
        if (instance == null) {
            synchronized (ConnectionManager.class) {
                if (instance == null) {
                    Dispatcher processor;
                    if (role == Role.SERVER) {
                        SelectorLoop serverLoop = new SelectorLoop(new ServerHandlerFactory());
                        processor = serverLoop;
                    } else {
                        processor = new SelectorLoop(new ClientHandlerFactory());
                    }

                    instance = new ConnectionManager(processor);
                    // Started only after instance is set; with nothing queued its run method
                    // blocks in select until the first submit wakes it.
                    AppThreads.getExecutor().execute(processor);
                }
            }
        }
    }

    /**
     * The request is queued and the selector woken; the actual register happens later on the loop
     * thread. For the server role op must be OP_ACCEPT (listening channel) or OP_READ (accepted
     * socket); anything else makes the handler throw on its first step and be closed. The client
     * handler ignores op.
     */
    public void submit(AbstractSelectableChannel channel, ChannelKey key, int op) {
        ChannelRequest request = new ChannelRequest(channel, key, op);
        processor.enqueue(request);
    }


    public void removeTask(MirrorListeners.Cancelable task) {
        synchronized (this) {
            tasks.remove(task);
        }
    }

    /**
     * One handshake state machine per channel, driven by the loop calling process on each
     * readiness event until it returns true. Ordered by deadline so the loop can find the nearest
     * expiry after sorting.
     */
    private abstract static class ChannelHandler implements Closeable, Comparable<ChannelHandler> {
        protected final ChannelRequest request;
        /**
         * Starts as the key's tag; the server side replaces it with the name read from the peer,
         * and HandlerKey.of reads the current value when grouping.
         */
        protected final AtomicReference<String> taskName = new AtomicReference<>();
        /**
         * Long.MAX_VALUE means never expires; otherwise an uptime in milliseconds after which the
         * loop closes the handler.
         */
        private long deadline = Long.MAX_VALUE;

        ChannelHandler(ChannelRequest req) {
            request = req;
            taskName.set(req.key.tag);
            //如果是Accept的话，不设超时时间
            if (req.channel != null && !(req.channel instanceof ServerSocketChannel)) {
                // Eight seconds from creation: a handler made at uptime 1000 ms expires after 9000
                // ms. Listening channels keep MAX_VALUE so the accept handler lives as long as the
                // loop.
                deadline = SystemClock.uptimeMillis() + 8 * 1000;
            }
        }

        @Override
        public void close() throws IOException {
            // The new Throwable is logged only to capture the caller's stack; closing the channel
            // also cancels its selection keys.
            Logger2.logErrorThrowable("zzzz", "ProcessorHandler close ", new Throwable());
            request.channel.close();
        }

        /**
         * Returns true once the handshake is complete, which the loop uses to hand the handler to
         * grouping.
         */
        public final boolean process(Dispatcher p, Selector s) throws IOException {
            return onProcess(p, s);
        }

        @Override
        public int compareTo(ChannelHandler other) {
            // Any finite deadline sorts before MAX_VALUE and two MAX_VALUE values tie: 3000 vs
            // MAX_VALUE gives -1, MAX_VALUE vs 3000 gives 1. Finite values compare by the sign of
            // their difference, so 9000 vs 7000 gives 1.
            if (deadline == Long.MAX_VALUE || other.deadline == Long.MAX_VALUE) {
                return deadline == other.deadline ? 0 : (deadline == Long.MAX_VALUE ? 1 : -1);
            } else if (deadline == other.deadline) {
                return 0;
            }
            return (deadline - other.deadline) > 0 ? 1 : -1;
        }

        final long getDeadline() {
            return deadline;
        }

        final String getName() {
            return taskName.get();
        }

        protected abstract boolean onProcess(Dispatcher processor, Selector selector) throws IOException;
    }

    /**
     * Runs one grouped set of handshaken channels as a MirrorSession on an executor thread, with
     * its own selector for reads. Created by startGroup, it owns and finally closes every channel
     * in requests.
     */
    private static class ConnectionTask implements Runnable, MirrorListeners.Cancelable {
        private final ArrayList<ChannelRequest> requests = new ArrayList<>();
        /**
         * Set by cancel, by a failed approval wait, by errors or timeouts, and in finally; the
         * read loop exits on its next check.
         */
        private volatile boolean stopped = false;
        /**
         * Records that the stop came from cancel, so finally reports the end as not failed.
         */
        private volatile boolean cancelled = false;
        /**
         * Checked after the approval wait; it alone decides whether the task proceeds when the
         * listener did not accept at once.
         */
        private volatile boolean connected = false;
        private final Selector selector;
        private final String name;

        /**
         * Opening the selector here means an IOException reaches startGroup, which then closes the
         * group's handlers itself.
         */
        ConnectionTask(ArrayList<ChannelRequest> handlers, String name) throws IOException {
            selector = Selector.open();
            requests.addAll(handlers);
            this.name = name;
        }

        @Override
        public void cancel() {
            // Only the first cancel takes effect, and none after the task has stopped on its own.
            if (stopped || cancelled) {
                return;
            }

            cancelled = true;
            stopped = true;
            // Wakes both places the run thread can block: the select in the read loop and the
            // approval wait below.
            selector.wakeup();
            synchronized (this) {
                notify();
            }
        }

        @Override
        public void run() {
            Logger2.logInfo("zzzz", "start ConnectionTask#" + name);
            // The channel manager is sized to the number of channels; its listener forwards its
            // event to runner.onAllConnected.
            final ChannelManager2 cm = new ChannelManager2(requests.size());
            MirrorSession runner = new MirrorSession(name, cm, MirrorManager.appContext, this);
            cm.setListener((e) -> runner.onAllConnected());
            // Registered with MirrorManager before the connect decision and released in finally
            // whatever the outcome.
            MirrorManager.addRunner(runner);

            boolean debugFailed = false;
            MirrorListeners.ConnectionListener listener = MirrorListeners.getInstance().getListener(name);
            // Non-PC devices go through the connect request and approval wait; on PC they are
            // skipped and listener is only what getListener returned, possibly null.
            if (MirrorConfig.deviceType != MirrorConfig.DeviceType.PC) {
                if (listener == null) {
                    listener = MirrorListeners.getInstance().getDefaultListener();
                }

                boolean callbackResult;
                // Tracked in the manager while the listener decides, and removed again once the
                // decision is settled.
                ConnectionManager.getInstance().addTask(this);
                // A true result proceeds at once; false means approval is pending and this thread
                // waits below.
                callbackResult = listener.onConnectRequest(name, this);
                if (!callbackResult) {
                    synchronized (this) {
                        try {
                            if (!cancelled && !connected) {
                                // Waits at most 8 seconds on this monitor, which cancel notifies;
                                // the flags are checked first so a cancel that already happened is
                                // not waited out.
                                wait(8 * 1000);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } finally {
                            if (connected) {
                                Logger2.logError("zzzz", "mConnected " + name);
                            } else {
                                // Not connected after the wait, whether it timed out, was
                                // cancelled or interrupted: session setup is skipped and finally
                                // reports the outcome.
                                stopped = true;
                                Logger2.logError("zzzz", "!mConnected " + name);
                            }
                        }
                    }
                }
                ConnectionManager.getInstance().removeTask(this);
            }
            try {
                // Each channel is handed to the redirector for its kind, which builds the Channel2
                // link bound to the shared runner.
                if (!stopped) {
                    for (int i = 0; i < requests.size(); i++) {
                        // 1. build connection/link
                        ChannelRequest request = requests.get(i);
                        ChannelKey cc = request.key;
                        // The cast holds because the handlers grouped by startGroup finished on
                        // SocketChannels; a listening channel's handler never returns true.
                        SocketChannel socketChannel = (SocketChannel) request.channel;
                        ConnectionHandler redirector = MirrorManager.getRedirector(cc.kind);
                        // A missing redirector marks the task failed; the loop does not break, but
                        // stopped keeps the read loop below from running.
                        if (redirector == null) {
                            Logger2.logError("ars", "redirector == null " + "RedirectType ");
                            stopped = true;
                            debugFailed = true;
                        } else {
                            Channel2 link = redirector.startSession(runner, cc, socketChannel);
                            Logger2.logError("ars", ">>>>process connection: " + cc.kind + ", " + name);
                            // Only links whose transport reads are registered, with the link
                            // attached so the read loop dispatches straight to it. The channel is
                            // already non-blocking from the handshake, which selector registration
                            // requires.
                            if (link.getTransport().needsRead()) {
                                socketChannel.register(selector, SelectionKey.OP_READ, link);
                            }
                        }
                    }
                }
                // Tracks whether the last quiet 8-second window already sent a pause, so a timeout
                // takes two consecutive quiet windows.
                boolean pauseSent = false;

                while (!stopped) {
                    //select到可读事件，处理AccChannel
                    if (selector.select(8 * 1000) > 0) {
                        // Any event ends the quiet streak, so the next silent window sends a pause
                        // again before a timeout can fire.
                        pauseSent = false;
                        Iterator<SelectionKey> it = selector.selectedKeys().iterator();
                        while (it.hasNext()) {
                            SelectionKey key = it.next();
                            // A key becomes invalid once its channel closes; that fails the whole
                            // task, though the remaining selected keys are still iterated and
                            // removed.
                            if (!key.isValid()) {
                                stopped = true;
                                debugFailed = true;
                            } else {
                                if (key.isReadable()) {
                                    Channel2 link = (Channel2) key.attachment();
                                    // One read per readiness event; the selector is
                                    // level-triggered, so leftover data selects the key again next
                                    // pass.
                                    link.getTransport().readOnce();
                                }
                            }
                            // Removal is required because select never clears the selected-key
                            // set; a left key would be processed again.
                            it.remove();
                        }
                    } else {
                        // 除第一次外如果select 8秒还是没有收到消息，就做一次超时处理
                        if (pauseSent) {
                            // Second quiet window in a row: stop with failure only when the runner
                            // allows it; otherwise keep waiting, and each later quiet window
                            // checks again because pauseSent stays true.
                            if (runner.isAllowThrowTimeoutException()) {
                                stopped = true;
                                debugFailed = true;
                                Logger2.logError("zzzz", "timeout!");
                                break;
                            } else {
                                Logger2.logError("zzzz", "isAllowThrowTimeoutException false");
                            }
                        } else {
                            // The first quiet window sends a pause instead. A wakeup from cancel
                            // also makes select return 0, so this branch can run once more before
                            // the loop sees stopped.
                            runner.sendPause();
                            pauseSent = true;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                debugFailed = true;
            } finally {
                // 2. release resource
                stopped = true;
                if (listener != null) {
                    // The boolean reports failure: true only for errors or timeouts not caused by
                    // cancel; a cancelled or clean end reports false.
                    if (debugFailed && !cancelled) {
                        listener.onStateChanged(name, true);
                    } else {
                        listener.onStateChanged(name, false);
                    }
                }
                // 释放资源
                closeQuietly(selector);
                // Closed here even if never registered, since this task took ownership of all of
                // them from startGroup.
                for (int i = 0; i < requests.size(); i++) {
                    closeQuietly(requests.get(i).channel);
                }
                requests.clear();
                // The session is released last, after its selector and channels are closed.
                runner.release();
            }
            Logger2.logInfo("zzzz", "stop ConnectionTask#" + name);
        }
    }

    /**
     * Implemented by SelectorLoop; enqueue may be called from any thread, including from the
     * loop's own handlers.
     */
    interface Dispatcher extends Runnable {
        void enqueue(ChannelRequest cr);
    }

    /**
     * Groups finished handshakes by channel kind plus task name, so one handshake per kind can be
     * matched to the others of the same task.
     */
    private static final class HandlerKey {
        final ChannelType type;
        final String name;

        HandlerKey(ChannelType type, String name) {
            this.type = type;
            this.name = name;
        }

        /**
         * Reads the handler's current name, so on the server it must run after the content has
         * been read, as it does when process returns true.
         */
        static HandlerKey of(ChannelHandler handler) {
            ChannelType type = handler.request.key.kind;
            String name = handler.getName();
            return new HandlerKey(type, name);
        }

        @Override
        public boolean equals(Object o) {
            if (o == null || !(o instanceof HandlerKey)) {
                return false;
            }

            if (o == this) {
                return true;
            }

            HandlerKey key = (HandlerKey) o;
            return this.type.equals(key.type) && this.name.equals(key.name);
        }

        @Override
        public int hashCode() {
            // Mixes the kind's ordinal and the name's hash: for ordinal 2, res becomes 961 + 2 +
            // 31 = 994, then 994 + 994 * 31 + h, which is 31808 + h where h is name.hashCode().
            int res = 31 * 31;
            res += type.ordinal() + 31;
            res += res * 31 + name.hashCode();
            return res;
        }
    }

    /**
     * Immutable description of one channel to handshake: the channel, the key whose kind and tag
     * name it, and the selection op to start with.
     */
    private static class ChannelRequest {
        final AbstractSelectableChannel channel;
        final ChannelKey key;
        /**
         * SelectionKey op for the server's INIT step; startGroup passes -1 because ConnectionTask
         * reads only channel and key.
         */
        final int op;

        ChannelRequest(AbstractSelectableChannel channel, ChannelKey key, int op) {
            this.channel = channel;
            this.key = key;
            this.op = op;
        }
    }


    //负责它被唤醒后的状态机
    private static class SelectorLoop implements Dispatcher {
        /**
         * Only read by the loop condition; the finally block runs when the loop exits or an
         * IOException escapes select.
         */
        private volatile boolean stopped = false;
        /**
         * Shared by every handshake; only the loop thread registers on it, while enqueue just
         * calls wakeup from other threads.
         */
        private final Selector selector;
        /**
         * Every live handler, including finished ones waiting for their group; sorted by deadline
         * each pass and scanned for expiry.
         */
        private final LinkedList<ChannelHandler> handlers = new LinkedList<>();
        /**
         * Finished handshakes keyed by kind and name, waiting for the other kinds of the same
         * task; they also stay in handlers so they still expire.
         */
        private final Map<HandlerKey, ChannelHandler> activeHandlers = new HashMap<>();
        /**
         * Cross-thread handoff from enqueue; the loop takes one request per pass and checks the
         * queue again before selecting.
         */
        private final BlockingQueue<ChannelRequest> pending = new LinkedBlockingDeque<>();
        private final HandlerFactory<?> factory;

        SelectorLoop(HandlerFactory<?> factory) throws IOException {
            this.factory = factory;
            this.selector = Selector.open();
        }

        /**
         * Starts a ConnectionTask once every redirector kind has a finished handler under this
         * task name; otherwise it returns and leaves everything in place. Whether the task starts
         * or its selector fails to open, the grouped handlers leave both collections, so each
         * handshake is grouped at most once.
         */
        private void startGroup(ChannelHandler currentHandler) {
            String taskName = currentHandler.getName();
            ArrayList<ChannelHandler> groupHandlers = new ArrayList<>();
            ArrayList<HandlerKey> groupKeys = new ArrayList<>();
            ArrayList<ChannelRequest> groupRequests = new ArrayList<>();
            boolean ready = true;
            for (ChannelType kind : MirrorManager.getRedirectorKeys()) {
                HandlerKey hkey = new HandlerKey(kind, taskName);
                ChannelHandler firstHandler = activeHandlers.get(hkey);
                // With two kinds registered, the first finished handshake for a name stops here
                // and waits; the second finds both and goes on.
                if (firstHandler == null) {
                    ready = false;
                    break;
                }
                groupHandlers.add(firstHandler);
                groupKeys.add(hkey);
                // The new key carries the current task name, which on the server is the name read
                // from the peer rather than the listening key's tag.
                groupRequests.add(new ChannelRequest(firstHandler.request.channel, new ChannelKey(kind, taskName), -1));
            }
            if (!ready) {
                return;
            }

            try {
                ConnectionTask task = new ConnectionTask(groupRequests, taskName);
                AppThreads.getExecutor().execute(task);
            } catch (IOException e) {
                e.printStackTrace();
                // The task never started, so the handshaken channels are closed here instead of by
                // it.
                for (int i = 0; i < groupHandlers.size(); i++) {
                    closeQuietly(groupHandlers.get(i));
                }
            } finally {
                // On success the handlers are removed without closing, because their channels now
                // belong to the task.
                for (int i = 0; i < groupKeys.size(); i++) {
                    activeHandlers.remove(groupKeys.get(i));
                    handlers.remove(groupHandlers.get(i));
                }
            }
        }

        @Override
        public void run() {
            // Each pass either starts the handler for one pending request, or sorts by deadline,
            // selects until the nearest deadline, processes ready keys and then closes expired
            // handlers.
            Thread.currentThread().setName("ConnectionProcessor");
            try {
                while (!stopped) {
                    //每次enqueue()会wakeup一次
                    ChannelRequest cr = pending.poll();
                    if (cr != null) {
                        // Server or client handler depending on the role given to init.
                        ChannelHandler handler = factory.create(cr);

                        try {
                            //selector 监测对应channel的对应事件
                            handler.process(this, selector);
                        } catch (IOException e) {
                            // An unsupported op or failed register ends here; the handler's
                            // channel is closed and it never joins handlers.
                            e.printStackTrace();
                            closeQuietly(handler);
                            Logger2.logErrorThrowable("zzzz", "IOException", new Throwable(e.getCause()));
                            continue;
                        }
                        // Added after its first step; continue drains the queue before any select,
                        // so queued requests are not held behind a blocking select.
                        handlers.add(handler);
                        continue;
                    }
                    // After sorting, the first finite deadline is the earliest, because MAX_VALUE
                    // sorts last.
                    Collections.sort(handlers);
                    long now = SystemClock.uptimeMillis();

                    // -1 means no finite deadline, 0 means one has already passed, positive is the
                    // wait in ms. Example: nearest deadline 9000 at now 7500 gives select(1500).
                    long timeout = -1;
                    for (int i = 0, size = handlers.size(); i < size; i++) {
                        long deadline = handlers.get(i).getDeadline();
                        if (deadline == Long.MAX_VALUE) {
                            continue;
                        } else if ((deadline - now) > 0) {
                            timeout = deadline - now;
                            break;
                        } else {
                            timeout = 0;
                            break;
                        }
                    }
                    // select() with no timeout blocks until an event or an enqueue wakeup;
                    // selectNow returns at once so expired handlers are closed below without
                    // waiting.
                    int count = (timeout > 0) ? selector.select(timeout)
                            : (timeout == 0 ? selector.selectNow() : selector.select());
                    if (count > 0) {
                        Iterator<SelectionKey> it = selector.selectedKeys().iterator();
                        while (it.hasNext()) {
                            SelectionKey key = it.next();
                            //获取之前设置的handler
                            ChannelHandler handler = (ChannelHandler) key.attachment();
                            // Marks keys whose handler must be closed after the iterator step is
                            // removed.
                            boolean cancel = false;
                            try {
                                if (!key.isValid()) {
                                    cancel = true;
                                } else {
                                    //读取远端channel发送的消息，更新handler
                                    if (handler.process(this, selector)) {
                                        // Handshake done: the key is cancelled so this selector
                                        // stops watching the channel, which ConnectionTask will
                                        // register with its own selector.
                                        key.cancel();

                                        HandlerKey hkey = HandlerKey.of(handler);
                                        // Stored before startGroup so the group check counts this
                                        // handler; a later finished handler with the same kind and
                                        // name replaces this entry.
                                        activeHandlers.put(hkey, handler);
                                        startGroup(handler);
                                    }
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                Logger2.logErrorThrowable("zzzz", "IOException", new Throwable(e.getCause()));
                                cancel = true;
                            } finally {
                                it.remove();
                            }
                            // 可能这里的isValid，检测到了错误，记录下，后续完成后做关闭操作
                            if (!cancel) {
                                continue;
                            }
                            // Invalid key or I/O error: cancel, close the channel and drop the
                            // handler so the expiry scan does not touch it again.
                            Logger2.logError("zzzz", "cancel");
                            key.cancel();
                            closeQuietly(handler);
                            handlers.remove(handler);
                        }
                    }

                    // Expiry is checked after select with a fresh time, since select may have
                    // slept until the nearest deadline.
                    long n = SystemClock.uptimeMillis();
                    boolean needCleanup = false;
                    for (int i = 0; i < handlers.size(); i++) {
                        ChannelHandler t = handlers.get(i);
                        long deadline = t.getDeadline();
                        if (deadline != Long.MAX_VALUE && deadline < n) {
                            Logger2.logError("zzzz", "timeout");
                            // Nulled instead of removed so the index-based loop does not skip the
                            // next element; the nulls are pruned below in reverse.
                            handlers.set(i, null);
                            closeQuietly(t);
                            // A finished handler still waiting for its group is also dropped from
                            // activeHandlers, so a later group check will not pick up its closed
                            // channel.
                            if (activeHandlers.containsValue(t)) {
                                HandlerKey hkey = HandlerKey.of(t);
                                activeHandlers.remove(hkey);
                            }
                            needCleanup = true;
                        }
                    }

                    if (needCleanup) {
                        for (int i = handlers.size() - 1; i >= 0; i--) {
                            if (handlers.get(i) == null) {
                                handlers.remove(i);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // On exit every handler, pending or finished, is closed along with the selector.
                for (int i = 0; i < handlers.size(); i++) {
                    closeQuietly(handlers.get(i));
                }
                handlers.clear();
                for (ChannelHandler handler : activeHandlers.values()) {
                    closeQuietly(handler);
                }
                activeHandlers.clear();

                closeQuietly(selector);
            }
        }

        /**
         * 发送事件到队列
         */
        @Override
        public void enqueue(ChannelRequest cr) {
            // offer does not block on this default-capacity deque; wakeup makes a blocked select
            // return so run picks the request up on its next pass.
            pending.offer(cr);
            selector.wakeup();
        }
    }

    /**
     * Server side of the handshake. A handler made for a listening channel only accepts, and each
     * accepted socket gets its own handler through a new OP_READ request. That handler reads a
     * 4-byte length, then that many bytes as the task name, and writes a 1-byte ack.
     */
    private static class ServerHandler extends ChannelHandler {
        private static final int CONTENT_INITIAL_CAPACITY = 1024;
        private final ByteBuffer ackBuffer;
        private final ByteBuffer lenBuffer;
        /**
         * Allocated on the first content step from the received length; grows by doubling up to
         * contentLength.
         */
        private ByteBuffer contentBuffer;
        private int contentLength;
        private ReadState state;

        ServerHandler(ChannelRequest request) {
            super(request);
            state = ReadState.INIT;
            // The length is read in native order, matching the client's native-order write; the
            // two agree when both ends have the same byte order.
            lenBuffer = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
            ((Buffer) lenBuffer).position(0);
            ackBuffer = ByteBuffer.allocate(1).order(ByteOrder.nativeOrder());
            ((Buffer) ackBuffer).position(0);
        }

        /**
         * 在这个函数里首先注册了son channel的可读事件到SelectKey
         */
        @Override
        protected boolean onProcess(Dispatcher processor, Selector selector) throws IOException {
            boolean done = false;

            // INIT only registers; reading or accepting starts on the next readiness event.
            if (state == ReadState.INIT) {
                Logger2.logWarn("zzzz", "onProcess INIT");
                switch (request.op) {
                    case SelectionKey.OP_ACCEPT:
                        ((ServerSocketChannel) request.channel).register(selector, SelectionKey.OP_ACCEPT, this);
                        // 等待连接
                        state = ReadState.ACCEPT;
                        break;
                    // For an accepted socket. Registering a channel already on this selector
                    // updates the existing key's ops and attachment, so this handler replaces the
                    // accept handler attached during accept.
                    case SelectionKey.OP_READ:
                        ((SocketChannel) request.channel).register(selector, SelectionKey.OP_READ, this);
                        // 读取长度然后读取string
                        state = ReadState.REV_LEN;
                        break;
                    default:
                        // Thrown to run, which closes the handler's channel.
                        throw new IOException("unable to handle SelectionKey op " + request.op);
                }
            } else if (state == ReadState.ACCEPT) {
                Logger2.logWarn("zzzz", "onProcess ACCEPT");
                // accept on a non-blocking listener can return null when no connection is pending;
                // then nothing happens and the handler waits for the next event.
                SocketChannel channel = ((ServerSocketChannel) request.channel).accept();
                if (channel != null) {
                    // The socket is set non-blocking, registered for reads and then queued as a
                    // new request. That request's INIT re-registers the same channel before the
                    // next select, so read events go to the new handler rather than to this accept
                    // handler.
                    try {
                        // 配置为非阻塞方式
                        // 正常来说这里不会为null(serviceChannel非阻塞)，因为它都是它收到了SelectKey.OP_ACCEPT事件了
                        channel.configureBlocking(false);
                        // TCP_NODELAY sends the small handshake frames without Nagle delay.
                        channel.setOption(StandardSocketOptions.TCP_NODELAY, true);
                        channel.setOption(StandardSocketOptions.SO_KEEPALIVE, true);
                        // 将accept的channel注册到select中的事件SelectKey.OP_READ，监听读事件
                        channel.register(selector, SelectionKey.OP_READ, this);
                        // 请求检查是否创建了一个链接组
                        processor.enqueue(new ChannelRequest(channel, request.key, SelectionKey.OP_READ));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger2.logWarn("zzzz", "Exception onProcess ACCEPT");
                        // Only the accepted socket is closed; the listener keeps accepting.
                        channel.close();
                    }
                }
            } else if (state == ReadState.REV_LEN) {
                // 读取字符串长度
                SocketChannel channel = (SocketChannel) request.channel;
                Logger2.logWarn("zzzz", "onProcess REV_LEN");
                //先读取来自客户端的信息(接收的字符串大小)
                int len = channel.read(lenBuffer);
                // A negative count means end of stream before the length arrived; a partial read
                // returns false and continues on the next event.
                if (len < 0) {
                    throw new IOException("socketChannel read error");
                } else if (lenBuffer.remaining() != 0) {
                    // 还剩下没读完的
                    return false;
                }
                ((Buffer) lenBuffer).flip();// position = 0, limit = position, 从头开始读
                //全部读入lenBuffer变为已读状态
                // 继续读取字符串
                state = ReadState.REV_CONTENT;
            } else if (state == ReadState.REV_CONTENT) {
                // 根据收到的长度读取字符串 -- 下一次读
                SocketChannel channel = (SocketChannel) request.channel;
                Logger2.logWarn("zzzz", "onProcess REV_CONTENT");
                if (contentBuffer == null) {
                    // The length is taken once; lenBuffer was flipped in REV_LEN so getInt reads
                    // its four bytes.
                    int len = lenBuffer.getInt();
                    // Only 1 to Integer.MAX_VALUE - 1 bytes are accepted; zero or a negative
                    // length fails the handshake.
                    if (len <= 0 || len >= Integer.MAX_VALUE) {
                        throw new IOException("unexpected len " + len);
                    }
                    contentLength = len;
                    // Starts at most 1024 bytes so a large claimed length is not allocated up
                    // front.
                    contentBuffer = ByteBuffer.allocate(Math.min(len, CONTENT_INITIAL_CAPACITY))
                            .order(ByteOrder.nativeOrder());
                    ((Buffer) contentBuffer).position(0);
                }
                // 读取来自客户端传来的任务字符串
                int readLen = channel.read(contentBuffer);
                // Three outcomes: end of stream fails, a full but too small buffer grows, a buffer
                // with room left waits for more.
                if (readLen < 0) {
                    throw new IOException("socketChannel read error");
                } else if (contentBuffer.remaining() == 0 && contentBuffer.capacity() < contentLength) {
                    // Doubles without passing contentLength: for a length of 3000 the capacity
                    // goes 1024, 2048, 3000. The long arithmetic keeps the doubling from
                    // overflowing int, and flip then put copies the bytes received so far.
                    int newCapacity = (int) Math.min((long) contentLength, contentBuffer.capacity() * 2L);
                    ByteBuffer grown = ByteBuffer.allocate(newCapacity).order(ByteOrder.nativeOrder());
                    ((Buffer) contentBuffer).flip();
                    grown.put(contentBuffer);
                    contentBuffer = grown;
                    // Returns false even if more bytes are already waiting in the socket; the key
                    // stays readable and the next pass reads them.
                    return false;
                } else if (contentBuffer.remaining() != 0) {
                    return false;
                }
                // 读取完成
                state = ReadState.SND_ACK;
                // Switches this key from reads to writes for the ack.
                channel.register(selector, SelectionKey.OP_WRITE, this);

                // Capacity equals contentLength once reading completes, so the whole backing array
                // is the name, decoded with the platform charset as the client encoded it.
                taskName.set(new String(contentBuffer.array()));
            } else if (state == ReadState.SND_ACK) {
                // 返回ACK
                SocketChannel channel = (SocketChannel) request.channel;
                Logger2.logWarn("zzzz", "onProcess SND_ACK");
                int len = channel.write(ackBuffer);
                // A zero-byte write leaves the state at SND_ACK and the next write event retries.
                if (len != ackBuffer.capacity()) {
                    return false;
                }
                state = ReadState.FINISH;
                Logger2.logWarn("zzzz", "onProcess FINISH");
                // Returning true makes the loop cancel this key and offer the handler to
                // startGroup.
                done = true;
            }
            return done;
        }

        enum ReadState {
            INIT,
            ACCEPT,
            REV_LEN,
            REV_CONTENT,
            SND_ACK,
            FINISH,
        }
    }

    /**
     * Client side of the handshake: finish connecting, send the tag as a native-order length
     * prefix followed by its bytes, then wait for the server's 1-byte ack.
     */
    private static class ClientSendHandler extends ChannelHandler {
        private final ByteBuffer ackBuffer;
        private final ByteBuffer sendBuffer;
        private WriteState state;

        ClientSendHandler(ChannelRequest request) {
            super(request);
            this.state = WriteState.INIT;
            String taskString = request.key.tag;

            // Encoded with the platform charset; the prefix counts bytes rather than characters,
            // so a two-byte character adds 2 to the length.
            byte[] contentBytes = taskString.getBytes();
            // 长度按字节数发送，服务端按该长度读取字节
            int taskStringLength = contentBytes.length;
            // Holds the whole frame: a 5-byte tag gives 9 bytes with the prefix first, and the
            // flip below leaves position 0 and limit 9 for writing.
            sendBuffer = ByteBuffer.allocate(4 + contentBytes.length).order(ByteOrder.nativeOrder());
            ((Buffer) sendBuffer).position(0);
            //调用SocketChannel.read／write时，会将读取／写入的数据拷贝到
            //一个DirectByteBuffer，读取的操作是：读取-->拷贝直接内存-->拷贝HeapByteBuffer
            //写入的操作刚好相反：拷贝HeapByteBuffer-->直接内存-->写入
            sendBuffer.putInt(taskStringLength);
            sendBuffer.put(contentBytes);
            ((Buffer) sendBuffer).flip();

            //read ack from server
            ackBuffer = ByteBuffer.allocate(1).order(ByteOrder.nativeOrder());
            ((Buffer) ackBuffer).position(0);
        }

        @Override
        protected boolean onProcess(Dispatcher processor, Selector selector) throws IOException {
            boolean done = false;
            SocketChannel channel = (SocketChannel) request.channel;
            if (state == WriteState.INIT) {
                Logger2.logWarn("zzzz", "onProcess INIT");
                // Registration needs a non-blocking channel; the next step runs when the connect
                // can be finished.
                channel.register(selector, SelectionKey.OP_CONNECT, this);
                state = WriteState.CONNECT;
            } else if (state == WriteState.CONNECT) {
                Logger2.logWarn("zzzz", "onProcess CONNECT");
                // finishConnect returns false while still pending, leaving the state unchanged; a
                // failed connect throws and the loop closes the handler.
                if (channel.finishConnect()) {
                    state = WriteState.SND_CONTENT;
                    channel.register(selector, SelectionKey.OP_WRITE, this);
                }
            } else if (state == WriteState.SND_CONTENT) {
                Logger2.logWarn("zzzz", "onProcess SND_CONTENT");
                int byteCount = channel.write(sendBuffer);
                // A partial write keeps sendBuffer's position where it stopped, so the next write
                // event continues from there.
                if (sendBuffer.remaining() != 0) {
                    return false;
                }
                state = WriteState.REV_ACK;
                channel.register(selector, SelectionKey.OP_READ, this);
            } else if (state == WriteState.REV_ACK) {
                Logger2.logWarn("zzzz", "onProcess REV_ACK");
                int len = channel.read(ackBuffer);
                // End of stream before the ack fails the handshake; the ack's value is not
                // checked, only that one byte arrived.
                if (len < 0) {
                    throw new IOException("socketChannel read error");
                } else if (ackBuffer.remaining() != 0) {
                    return false;
                }
                state = WriteState.FINISH;
                Logger2.logWarn("zzzz", "onProcess FINISH");
                done = true;
            }
            return done;
        }

        private enum WriteState {
            INIT,
            CONNECT,
            SND_CONTENT,
            REV_ACK,
            FINISH,
        }
    }

    /**
     * Used when init gets any role other than SERVER.
     */
    private static class ClientHandlerFactory implements HandlerFactory<ClientSendHandler> {
        @Override
        public ClientSendHandler create(ChannelRequest cr) {
            return new ClientSendHandler(cr);
        }
    }


    /**
     * Used for Role.SERVER.
     */
    private static class ServerHandlerFactory implements HandlerFactory<ServerHandler> {
        @Override
        public ServerHandler create(ChannelRequest cr) {
            return new ServerHandler(cr);
        }
    }

    /**
     * Lets SelectorLoop build role-specific handlers from a request without knowing their concrete
     * type.
     */
    interface HandlerFactory<T extends ChannelHandler> {
        T create(ChannelRequest cr);
    }

    /**
     * Chosen once in init; decides which handler factory the loop uses.
     */
    public enum Role {
        SERVER,
        CLIENT
    }
}
