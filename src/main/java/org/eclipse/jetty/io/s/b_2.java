package org.eclipse.jetty.io.s;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;

import org.eclipse.jetty.io.e_2;
import org.eclipse.jetty.io.n;

/** 
 * Simple bi-directional end point.
 * Runs over a simple InputStream and OutputStream pair.
 */
public class b_2 implements n
{
    InputStream a;
    OutputStream b;
    
    // output shut down, input shut down, idle timeout
    boolean e;
    boolean d;
    int c;
    
    public b_2( InputStream in,OutputStream out)
    {
        this.a=in;
        this.b=out;
    }

    public InputStream B()
    {
        return a;
    }

    /** Closes the input stream; called after a read timeout. */
    protected void C() throws IOException
    {
        if (a!=null)
            a.close();
    }

    public final boolean D()
    {
        return !isOpen();
    }
    
    @Override
    public void close() throws IOException
    {
        if (a!=null)
            a.close();
        a=null;
        if (b!=null)
            b.close();
        b=null;
    }

    @Override
    public void flush()throws IOException
    {
        if (b!=null)
            b.flush();
    }

    /** Returns the idle timeout. */
    @Override
    public int g()
    {
        return c;
    }

    @Override
    public int f()
    {
        return 0;
    }
    
    @Override
    public String i()
    {
        return null;
    }

    @Override
    public String m()
    {
        return null;
    }

    @Override
    public String q()
    {
        return null;
    }

    @Override
    public boolean o()
    {
        return true;
    }

    @Override
    public boolean n(long millisecs) throws IOException
    {
        return true;
    }

    @Override
    public boolean w(long millisecs) throws IOException
    {
        return true;
    }
    
    @Override
    public boolean isOpen()
    {
        // Open means the input stream is still set; close() clears it.
        return a!=null;
    }

    /** Sets the idle timeout. */
    @Override
    public void j(int timeoutMs) throws IOException
    {
        c=timeoutMs;
    }

    /** Marks input as shut down; closes the input stream once output is shut down too. */
    @Override
    public void l() throws IOException
    {
        d=true;
        // The stream is closed only after both directions are shut down. Until then only the flag
        // changes, and x() returns -1 while the stream stays open.
        if (e && null!=a)
            a.close();
    }

    /** Writes header, buffer and trailer in order, stopping at the first partial write. */
    @Override
    public int p(e_2 header, e_2 buffer, e_2 trailer) throws IOException
    {
        int length=0;
        int total=0;
        // A partial header write returns at once, so the buffer is never sent after an incomplete
        // header. A header write of -1 is returned as -1.
        if (header!=null && (length=header.length())>0)
        {
            total=u(header);
            if (total<length)
                return total;
        }
        
        if (buffer!=null && (length=buffer.length())>0)
        {
            int ct=u(buffer);
            // Bytes already sent take priority over an error. For example, if the header writes 10
            // bytes and the buffer returns -1, the result is 10.
            if (ct<0)
                return total>0?total:ct;
            
            total+=ct;
            if (ct<length)
                return total;
        }
        
        if (trailer!=null && trailer.length()>0)
        {
            int ct=u(trailer);
            if (ct<0)
                return total>0?total:ct;
            total+=ct;
        }
        return total;
    }

    @Override
    public boolean r()
    {
        return e;
    }

    @Override
    public boolean s()
    {
        return d;
    }

    /** Marks output as shut down; closes the output stream once input is shut down too. */
    @Override
    public void t() throws IOException
    {
        e=true;
        if (d && null!=b)
            b.close();
    }

    /** Writes the buffer to the output stream; returns -1 once output is shut down. */
    @Override
    public int u(e_2 buffer) throws IOException
    {
        // Once output is shut down every write returns -1, even while the stream is still open.
        if (e)
            return -1;

        if (b==null)
            return 0;

        int space=buffer.length();

        if (space>0)
            buffer.writeTo(b);

        // The buffer is cleared after writing unless J() holds, and its full length is reported as
        // written.
        if (! buffer.J() )
            buffer.clear();

        return space;
    }

    /** Reads from the input stream into the buffer; returns -1 once input is shut down or times out. */
    @Override
    public int x(e_2 buffer) throws IOException
    {
        if (d)
            return -1;

        if (a==null)
            return 0;
        
        int space=buffer.Z();
            
        // With no free space, an empty buffer cannot make progress, so this throws. A buffer that
        // has content returns 0 without reading.
        if (space<=0) 
        {
            if (!buffer.hasContent())
                throw new IOException("FULL");
            return 0;
        }
        
        try
        {
            int len=buffer.Q(a,space);
            // A negative count means end of stream. Input is marked shut, so later reads return -1
            // at once.
            if (len<0)
                l();
            return len;
        }
        catch(SocketTimeoutException e)
        {
            // A timeout is reported as -1 after C(), which in this class closes the input stream.
            C();
            return -1;
        }
    }

}
