/*
 * Shared state and consumer loop for the typed channels. Subclasses set type, codec and readQueue,
 * and fill the queue from transport callbacks on the transport's thread, while run, on its own
 * thread, takes items off the queue and passes each to the read listener. The loop ends when
 * running is cleared, the transport reports closed, or the thread is interrupted. stop closes the
 * transport as well as clearing the flag, whereas stopRunning only clears the flag.
 */
package app.channel;

import android.os.Process;

import app.codec.Codec;
import app.media.buffer.Logger2;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.TimeUnit;

public abstract class BaseChannel<T> implements Channel2<T> {

    private static final String TAG = "BaseChannel";

    protected InetSocketAddress remoteAddress;

    protected InetSocketAddress localAddress;

    protected Transport transport;

    /**
     * Volatile because stop and stopRunning are called from other threads than the one inside run.
     */
    protected volatile boolean running = true;

    protected ChannelType type;

    protected ReadListener<T> readListener;

    protected Codec<T> codec;

    protected  BlockingDeque<T> readQueue;

    public BaseChannel(Transport t) {
        this.transport = t;
    }

    public Transport getTransport(){
        return transport;
    }

    public void setRemoteAddress(InetSocketAddress addr) {
        remoteAddress = addr;
    }

    public InetSocketAddress getLocalAddress() {
        return localAddress;
    }

    @Override
    public void stopRunning() {
        running = false;
    }

    public ChannelType getType() {
        return type;
    }

    public void setReadListener(ReadListener<T> readListener) {
        this.readListener = readListener;
    }

    public void setLocalAddress(InetSocketAddress localAddress) {
        this.localAddress = localAddress;
    }

    /**
     * Reports 0 when no queue was created, which happens when the transport was closed at
     * construction.
     */
    public int getQueueSize() {
        if(readQueue == null) {
            return 0;
        }
        return readQueue.size();
    }

    @Override
    public void run() {
        if(getType() == ChannelType.Audio){
            // Raises the priority of the thread running this loop, and only for audio channels.
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
        }
        while(running && transport.isOpen()) {
            try {
                // The 300 ms timeout makes the loop recheck running and transport.isOpen at least
                // that often even when nothing arrives.
                T frame = readQueue.poll(300, TimeUnit.MILLISECONDS);
                // Checked again after the wait so a frame taken after stopRunning is not
                // delivered.
                if(!running) {
                    break;
                }
                if(frame == null) {
                    continue;
                }
                if(readListener != null) {
                    readListener.onRead(frame);
                } else {
                    Logger2.logError(TAG, "readAsyncListener has not been registered yet");
                }
            } catch(InterruptedException ex) {
                ex.printStackTrace();
                Thread.currentThread().interrupt();
                break;
            } catch(NullPointerException ex) {
                ex.printStackTrace();
            }
        }

    }

    public void stop() {
        transport.stop();
        running = false;
    }

}
