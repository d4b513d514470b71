package org.eclipse.jetty.io.s;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

import org.eclipse.jetty.util.y.c_2;

/**
 * A TCP end point based on {@link Socket}.
 */
public class a_2 extends b_2
{
    private static final c_2 f = org.eclipse.jetty.util.y.b_2.a(a_2.class);
    
    // the socket, its local address and its remote address
    final Socket g;
    final InetSocketAddress h_4;
    final InetSocketAddress i;
    
    public a_2(Socket socket)
        throws IOException
    {
        // Uses the socket's own streams, and closing either of them closes the whole socket.
        super(socket.getInputStream(),socket.getOutputStream());
        this.g=socket;
        this.h_4=(InetSocketAddress)socket.getLocalSocketAddress();
        this.i=(InetSocketAddress)socket.getRemoteSocketAddress();
        // Adopts whatever read timeout the socket already has as the idle timeout.
        super.j(socket.getSoTimeout());
    }

    protected a_2(Socket socket,int maxIdleTimeMs)
            throws IOException
    {
        super(socket.getInputStream(),socket.getOutputStream());
        this.g=socket;
        this.h_4=(InetSocketAddress)socket.getLocalSocketAddress();
        this.i=(InetSocketAddress)socket.getRemoteSocketAddress();
        // Socket treats 0 as no timeout, so a zero or negative idle time makes reads block
        // indefinitely.
        socket.setSoTimeout(maxIdleTimeMs>0?maxIdleTimeMs:0);
        super.j(maxIdleTimeMs);
    }

    /** Shuts down input after a read timeout; closes the socket if that fails. */
    @Override
    protected void C() throws IOException
    {
        try
        {
            // A timed-out read half-closes the input unless it is already shut. If that fails, the
            // whole socket is closed.
            if(!s())
                l();
        }
        catch(IOException e)
        {
            f.c(e);
            g.close();
        }
    }

    /** Shuts down the socket's input and closes the socket once its output is shut down too. */
    public void F()
        throws IOException
    {
        if(g.isClosed())
            return; // shutdown input is not needed/appropriate.
        if (!g.isInputShutdown())
            g.shutdownInput();
        // The socket is closed only once both directions are shut, so a half-closed connection
        // stays usable in the other direction.
        if(g.isOutputShutdown())
            g.close();
    }

    /** Shuts down the socket's output and closes the socket once its input is shut down too. */
    protected final void G()
        throws IOException
    {
            if(g.isClosed())
                return; // shutdown output is not needed/appropriate.
            if(!g.isOutputShutdown())
                g.shutdownOutput();
            if(g.isInputShutdown())
                g.close();
    }

    @Override
    public void close()
        throws IOException
    {
        g.close();
        // Nulling the streams makes the base isOpen() false. Later base reads and writes return 0
        // unless that direction was already shut down.
        a=null;
        b=null;
    }

    /** Returns the local port, or -1 if unknown. */
    @Override
    public int f()
    {
        if(this.h_4==null)
            return -1;
        return this.h_4.getPort();
    }

    /** Returns the remote host address, or null if unknown. */
    @Override
    public String i()
    {
        if(this.i==null)
            return null;
        InetAddress a = this.i.getAddress();
        return a==null?null:a.getHostAddress();
    }

    @Override
    public boolean isOpen()
    {
        return super.isOpen() && g!=null && !g.isClosed();
    }

    @Override
    public void j(int timeoutMs) throws IOException
    {
        // setSoTimeout is called only when the value changes. Negative values become 0, which
        // means no timeout.
        if (timeoutMs!=g())
            g.setSoTimeout(timeoutMs>0?timeoutMs:0);
        super.j(timeoutMs);
    }

    @Override
    public void l() throws IOException
    {
        // SSLSocket does not support shutdownInput or shutdownOutput, so SSL sockets use the
        // base-class flags instead of half-closing.
        if (g instanceof SSLSocket)
            super.l();
        else
            F();
    }

    /** Returns the local host name, or "0.0.0.0" for an unknown or wildcard address. */
    @Override
    public String m()
    {
        if (this.h_4==null || this.h_4.getAddress()==null || this.h_4.getAddress().isAnyLocalAddress())
            return "0.0.0.0";
            // getCanonicalHostName may perform a reverse DNS lookup and block.
            return this.h_4.getAddress().getCanonicalHostName();
    }

    /** Returns the local host address, or "0.0.0.0" for an unknown or wildcard address. */
    @Override
    public String q()
    {
        if (this.h_4==null || this.h_4.getAddress()==null || this.h_4.getAddress().isAnyLocalAddress())
            return "0.0.0.0";
            return this.h_4.getAddress().getHostAddress();
    }

    @Override
    public boolean r()
    {
        // Must agree with l() and t(): SSL sockets report the base flags, while plain sockets ask
        // the socket itself.
        return  (g instanceof SSLSocket)?super.r():g.isClosed() || g.isOutputShutdown();
    }

    @Override
    public boolean s()
    {
        return  (g instanceof SSLSocket)?super.s():g.isClosed() || g.isInputShutdown();
    }

    @Override
    public void t() throws IOException
    {
        if (g instanceof SSLSocket)
            super.t();
        else
            G();
    }

    @Override
    public String toString()
    {
        return h_4+" <--> "+i;
    }

}
