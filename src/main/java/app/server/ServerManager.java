/*
 * Runs one NIO selector loop that accepts TCP connections on registered server sockets and passes
 * readable client sockets to their sessions. registerChannel queues a channel with its handler and
 * wakes the selector. The loop thread then registers it for accepts, hands each accepted socket to
 * the redirector for the handler's type, and registers the resulting ServerChannel for reads when
 * its session asks for it. A read failure releases the owning runner, found through
 * ConnectionRegistry. ServiceLocator.init and start must run before registerChannel, since
 * channels passed while no loop exists are dropped.
 */
package app.server;

import core.net.ServerChannel;
import core.proto.ChannelHandler;

import app.log.Logger2;
import app.redirect.Redirector;
import d.e.a.runner.StreamRunner;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.StandardSocketOptions;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.AbstractSelectableChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ServerManager {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    public static volatile ServerManager instance = null;
    public SelectorLoop loop;

    public static final class SelectorLoop implements Runnable {

        public final Selector selector = Selector.open();
        /**
         * Holds at most five channels waiting for the loop thread. offer returns false without
         * waiting when the queue is full, and that channel is never registered.
         */
        public final BlockingQueue<RegisteredChannel> pending
                = new ArrayBlockingQueue<>(5);
        /**
         * Checked once per loop pass, so a thread blocked in select sees the change only after it
         * wakes.
         */
        public volatile boolean stopped = false;

        public SelectorLoop() throws IOException {
        }

        /**
         * wakeup makes a blocked select return, so the queued channel is registered on the next
         * pass instead of after the next network event.
         */
        public void enqueue(RegisteredChannel channel) {
            pending.offer(channel);
            selector.wakeup();
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            Thread.currentThread().setName("ServerManager");
            try {
                while (!this.stopped) {
                    // register pending channels
                    RegisteredChannel newRequest = null;
                    // Registration runs on the loop thread because register blocks while another
                    // thread is in select on the same selector. The RegisteredChannel attachment
                    // is what acceptConnection reads to find the handler.
                    while ((newRequest = pending.poll()) != null) {
                        newRequest.channel.register(selector, SelectionKey.OP_ACCEPT, newRequest);
                    }

                    // wait for events
                    int count = selector.select();
                    if (count > 0) {
                        Set keys = selector.selectedKeys();
                        Iterator iter = keys.iterator();
                        while (iter.hasNext()) {
                            SelectionKey selectionKey = (SelectionKey) iter.next();
                            if (selectionKey.isValid()) {
                                if (selectionKey.isAcceptable()) {
                                    onAcceptable(selectionKey);
                                } else if (selectionKey.isReadable()) {
                                    // Read failures are caught per key, so one failing client
                                    // releases its runner and cancels its key without stopping the
                                    // loop. Any other IOException ends the loop, and the finally
                                    // block closes every channel.
                                    try {
                                        onReadable(selectionKey);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        Logger2.error("ars", "IOException", new Throwable());
                                        // release the runner owning this channel
                                        ServerChannel channel = (ServerChannel) selectionKey.attachment();
                                        StreamRunner runner = ConnectionRegistry.findRunnerByChannel(channel);
                                        if (runner != null) {
                                            runner.release();
                                        }
                                        selectionKey.cancel();
                                    }
                                }
                            } else {
                                selectionKey.cancel();
                            }

                            // remove key from iteration process
                            iter.remove();
                        }
                    }
                }
            } catch (IOException e) {
                Logger2.error("ars", "IOException", new Throwable());
            } finally {
                shutdownSelector(selector);
            }
        }
    }

    public static class RegisteredChannel {

        public final AbstractSelectableChannel channel;
        public final int ops;
        public final ChannelHandler handler;

        public RegisteredChannel(AbstractSelectableChannel channel, int ops, ChannelHandler handler) {
            this.channel = channel;
            this.ops = ops;
            this.handler = handler;
        }
    }

    public static void onAcceptable(SelectionKey key) {
        acceptConnection(key);
    }

    public static void onReadable(SelectionKey key) throws IOException {
        handleReadable(key);
    }

    public static void shutdownSelector(Selector selector) {
        closeSelector(selector);
    }

    public static void closeQuietly(Closeable object) {
        if (object != null) {
            try {
                object.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }

    /**
     * Server sockets carry a RegisteredChannel attachment and are closed, client sockets carry a
     * ServerChannel and are stopped, and the selector itself is closed last.
     */
    public static void closeSelector(Selector selector) {
        Set keys = selector.keys();
        for (Object key : keys) {
            Object attachment = ((SelectionKey) key).attachment();
            if (attachment != null) {
                if (attachment instanceof RegisteredChannel) {
                    AbstractSelectableChannel channel =
                            ((RegisteredChannel) attachment).channel;
                    closeQuietly(channel);
                } else if (attachment instanceof ServerChannel) {
                    ((ServerChannel) attachment).stop();
                }
            }
        }
        closeQuietly(selector);
    }

    public static ServerManager getInstance() {
        if (instance == null) {
            synchronized (ServerManager.class) {
                if (instance == null) {
                    instance = new ServerManager();
                }
            }
        }
        return instance;
    }


    public static void acceptConnection(SelectionKey key) {
        Logger2.debug("ars", "onAccept");
        SocketChannel client = null;
        try {
            // The accepted socket is made non-blocking, which a selector requires before
            // registration, with Nagle's algorithm off and keepalive on.
            client = ((ServerSocketChannel) key.channel()).accept();
            client.configureBlocking(false);
            client.setOption(StandardSocketOptions.TCP_NODELAY, true);
            client.setOption(StandardSocketOptions.SO_KEEPALIVE, true);
            Logger2.info("ars", "OP_Accpet: " + ((InetSocketAddress) client.getLocalAddress()).getPort());
        } catch (IOException e) {
            Logger2.error("ars", "IOException", e.getCause());
            if (client != null) {
                closeQuietly(client);
            }

            return;
        }

        ServerChannel server = null;
        RegisteredChannel rc = (RegisteredChannel) key.attachment();
        // The handler type given at registration picks the redirector. If none is registered for
        // that type, the socket is closed.
        Redirector redirector = ConnectionRegistry.getRedirector(rc.handler.type);

        if (redirector == null) {
            Logger2.debug("ars", "getRedirector is null: " + rc.handler.type);
            closeQuietly(client);
            return;
        }

        try {
            server = redirector.accept(rc.handler, client);
            // When needsWrite returns true, the client is registered for OP_READ with the
            // ServerChannel attached, which handleReadable casts back. Otherwise the socket gets
            // no key here. A channel closed in the meantime is only logged.
            boolean writeNeeded = server.getSession().needsWrite();
            // register the client for reads when the session asks for it
            int ops = (writeNeeded ? SelectionKey.OP_READ : 0);
            if (ops != 0) {
                try {
                    client.register(key.selector(), ops, server);
                } catch (ClosedChannelException e) {
                    Logger2.debug("ars", "ClosedChannelException: " + rc.handler.type);
                }
            }
        } catch (IOException e) {

            // If accept or needsWrite throws, the socket is closed and any ServerChannel already
            // created is stopped.
            closeQuietly(client);
            if (server != null) {
                server.stop();
            }
        }
    }

    /**
     * Relies on the attachment being a ServerChannel, which holds only for client keys registered
     * in acceptConnection.
     */
    public static void handleReadable(SelectionKey key) throws IOException {
        ServerChannel channel = (ServerChannel) key.attachment();
        channel.getSession().handleRead();
    }

    /**
     * Before start creates the loop this does nothing, so the channel is never watched.
     */
    public void registerChannel(AbstractSelectableChannel channel, ChannelHandler handler) {
        synchronized (this) {
            if (loop != null) {
                loop.enqueue(new RegisteredChannel(channel, SelectionKey.OP_ACCEPT, handler));
            }
        }
    }

    /**
     * Creates at most one loop and runs it on the ServiceLocator executor, which is null until
     * ServiceLocator.init has run.
     */
    public void start() throws IOException {
        synchronized (this) {
            if (loop == null) {
                loop = new SelectorLoop();
                ServiceLocator.getExecutor().execute(loop);
            }
        }
    }
}
