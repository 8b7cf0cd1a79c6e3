package com.sun.rmi2rpc.rpc;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An implementation of <code>RecordOutputStream</code> that
 * writes output records to an underlying
 * <code>OutputStream</code>, inserting record boundary marks.
 *
 */

public class RMOutputStream
	extends RecordOutputStream
{
    private boolean			debug;
    private OutputStream		out;
    /**
     * Buffers the whole record, because its length has to be written ahead of the data.
     */
    private ByteArrayOutputStream	bout;

    /**
     * Creates a new <code>RMOutputStream</code> object.
     *
     * @param out
     *        the underlying <code>OutputStream</code>.
     */
    public RMOutputStream(OutputStream out) {
        this.out = out;
        this.bout = new ByteArrayOutputStream();
    }

    /**
     * See {@link RecordOutputStream#getDebug
     * RecordOutputStream.getDebug()}.
     */
    public boolean getDebug() {
        return debug;
    }

    /**
     * See {@link RecordOutputStream#setDebug
     * RecordOutputStream.setDebug()}.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * See {@link java.io.OutputStream#write(int) OutputStream.write}.
     */
    public void write(int v) throws IOException {
	bout.write(v);
    }

    /**
     * See {@link java.io.OutputStream#write(byte[],int,int)
     * OutputStream.write(byte[],int,int)}.
     */
    public void write(byte[] buf, int pos, int len) throws IOException {
	bout.write(buf, pos, len);
    }

    /**
     * See {@link java.io.OutputStream#close OutputStream.close}.
     */
    public void close() throws IOException {
	// Writes any unfinished record before closing; an empty buffer sends nothing.
	if (bout.size() > 0) {
	    endRecord();
	}
	out.close();
    }

    /**
     * See {@link RecordOutputStream#endRecord
     * RecordOutputStream.endRecord}.
     */
    public void endRecord() throws IOException {
	byte[] record = bout.toByteArray();
	if (debug) {
	    Debug.showBuffer("sent", record);
	}
	int n = record.length;
	// Each record goes out as one last fragment with the top bit set; 20 bytes give the header
	// 0x80000014.
	out.write((n |= 0x80000000) >>> 24);
	out.write(n >>> 16);
	out.write(n >>> 8);
	out.write(n);
	out.write(record);
	out.flush();
	// Starts a new buffer so the next record does not include the bytes just sent.
	bout = new ByteArrayOutputStream();
    }
}
