/*
 * Reads record-marked input: each fragment starts with a four-byte big-endian header whose top bit
 * marks the last fragment of a record and whose low 31 bits give its length. read loads one
 * fragment at a time and serves bytes from it, and endRecord checks or discards the rest of the
 * current record. Input ending inside a header or fragment raises an EOFException.
 */
package com.sun.rmi2rpc.rpc;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An implementation of <code>RecordInputStream</code> that
 * reads input records from an underlying
 * <code>InputStream</code> and inserts record boundary
 * marks.
 *
 */

public class RMInputStream
	extends RecordInputStream
{
    private boolean		debug;
    private InputStream		in;

    /**
     * Current fragment body; null when none is loaded or all of it has been read.
     */
    byte[]			record;
    int				pos;
    /**
     * True when the fragment last loaded ended its record.
     */
    boolean			eor;

    /**
     * Creates a new <code>RMInputStream</code>.
     *
     * @param in
     *	      the underlying <code>InputStream</code>.
     */
    public RMInputStream(InputStream in) {
	this.in = in;
    }

    /**
     * See {@link RecordInputStream#getDebug
     * RecordInputStream.getDebug()}.
     */
    public boolean getDebug() {
        return debug;
    }

    /**
     * See {@link RecordInputStream#setDebug
     * RecordInputStream.setDebug()}.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * See {@link java.io.InputStream#read() InputStream.read}.
     */
    public int read() throws IOException {
	while (record == null) {
	    int c0;
	    if ((c0 = in.read()) < 0) eof();
	    // Header 80 00 00 1C makes c0 negative, so eor is true and n becomes 28.
	    c0 <<= 24;
	    int c1;
	    if ((c1 = in.read()) < 0) eof();
	    c0 |= c1 << 16;
	    int c2;
	    if ((c2 = in.read()) < 0) eof();
	    c0 |= c2 << 8;
	    int c3;
	    if ((c3 = in.read()) < 0) eof();
	    c0 |= c3;
	    int n = c0;
	    eor = (n < 0);
	    // An empty final fragment counts as end of input; an empty non-final one is skipped.
	    if (n < 0) {
		n &= 0x7fffffff;
		if (n == 0) {
		    eof();
		}
	    } else if (n == 0) {
		continue;
	    }
	    record = readRecord(in, n);
	    pos = 0;
	    if (record == null) {
		eof();
	    }
	    if (debug) {
		Debug.showBuffer("received", record);
	    }
	}
	// read() does not stop at a record's end; only endRecord checks that boundary.
	int b = record[pos++] & 0xff;
	if (pos >= record.length) {
	    record = null;
	}
	return b;
    }

    /**
     * See {@link java.io.InputStream#read(byte[],int,int)
     * InputStream.read(byte[],int,int)}.
     */
    public int read(byte[] b, int off, int len) throws IOException {
	// May return fewer than len bytes: only what remains of the loaded fragment, or one byte via
	// read().
	if (record != null) {
	    int l = Math.min(record.length - pos, len);
	    System.arraycopy(record, pos, b, off, l);
	    pos += l;
	    if (pos >= record.length) {
		record = null;
	    }
	    return l;
	}
	if (len == 0) {
	    return 0;
	}
	int v = read();
	if (v < 0) eof();
	b[off] = (byte) v;
	return 1;
    }

    /**
     * See {@link java.io.InputStream#available
     * InputStream.available()}.
     */
    public int available() {
	if (record == null) {
	    return 0;
	}
	return record.length - pos;
    }

    /**
     * See {@link java.io.InputStream#close
     * InputStream.close()}.
     */
    public void close() throws IOException {
	in.close();
    }

    /**
     * See {@link RecordInputStream#endRecord
     * RecordInputStream.endRecord}.
     */
    public void endRecord(boolean ignoreLeftover) throws IOException {
	if (record != null) {
	    int r = record.length - pos;
	    if (r != 0 && !ignoreLeftover) {
		throw new IOException("leftover bytes at end of record: " +
				      r);
	    }
	    record = null;
	}
	// The record's later fragments are passed over too, so the next record starts at its header.
	while (!eor) {
	    // Each read() loads the next fragment header, refreshing eor, and takes one byte.
	    read();
	    if (!ignoreLeftover) {
		throw new IOException("leftover fragments at end of record");
	    }
	    record = null;
	}
    }

    /**
     * Returns buf.length once filled, or -1 if the stream ends first.
     */
    static int readFully(InputStream in, byte[] buf) throws IOException {
	for (int p = 0, n = buf.length; n > 0; ) {
	    int r = in.read(buf, p, n);
	    if (r < 0) {
		return -1;
	    }
	    p += r;
	    n -= r;
	}
	return buf.length;
    }
    
    private static byte[] readRecord(InputStream in, int n) throws IOException {
	// Capping the chunk at 8192 bytes avoids allocating a huge header length up front.
	int size = Math.min(n, 8192);
	ByteArrayOutputStream buf = new ByteArrayOutputStream(size);
	byte[] chunk = new byte[size];
	while (n > 0) {
	    int r = in.read(chunk, 0, Math.min(n, chunk.length));
	    if (r < 0) {
		return null;
	    }
	    buf.write(chunk, 0, r);
	    n -= r;
	}
	return buf.toByteArray();
    }

    private static void eof() throws EOFException {
	throw new EOFException("Unexpected end of input");
    }
}
