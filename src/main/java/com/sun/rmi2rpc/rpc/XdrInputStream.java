package com.sun.rmi2rpc.rpc;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads values in the XDR encoding of RFC 4506 from an underlying
 * <code>InputStream</code>; the counterpart of {@link XdrOutputStream}.
 * The end of the input is reported as an <code>EOFException</code>.
 */

public class XdrInputStream {
    private InputStream in;

    /**
     * Creates a new <code>XdrInputStream</code>.
     *
     * @param in
     *	      the underlying <code>InputStream</code>.
     */
    public XdrInputStream(InputStream in) {
	this.in = in;
    }

    public int readInt() throws IOException {
	byte[] b = readFully(4);
	// Only the top byte is left unmasked, because its sign bits shift out past bit 31. A lower
	// byte such as 0x80 would, unmasked, sign-extend and set the bits above it.
	return (b[0] << 24) | ((b[1] & 0xff) << 16) |
	    ((b[2] & 0xff) << 8) | (b[3] & 0xff);
    }

    public long readLong() throws IOException {
	long high = readInt();
	// Masked so that a low word with bit 31 set does not sign-extend over the high word.
	return (high << 32) | (readInt() & 0xffffffffL);
    }

    /**
     * Any value other than 0 reads as true.
     */
    public boolean readBoolean() throws IOException {
	return readInt() != 0;
    }

    public byte readByte() throws IOException {
	// Narrowing keeps the low bits, so a wider value is truncated without error.
	return (byte) readInt();
    }

    public short readShort() throws IOException {
	return (short) readInt();
    }

    public char readChar() throws IOException {
	return (char) readInt();
    }

    public float readFloat() throws IOException {
	return Float.intBitsToFloat(readInt());
    }

    public double readDouble() throws IOException {
	return Double.longBitsToDouble(readLong());
    }

    /**
     * Reads an XDR <code>string</code> written by
     * {@link XdrOutputStream#writeBytes writeBytes}.
     */
    public String readString() throws IOException {
	return new String(readByteArray(), "UTF-8");
    }

    /**
     * Reads variable-length opaque data and skips its padding.
     */
    public byte[] readByteArray() throws IOException {
	byte[] b = readFully(readInt());
	// Skips the padding up to a multiple of four: 5 bytes are followed by 3, 8 by none.
	readFully((4 - b.length % 4) % 4);
	return b;
    }

    public void close() throws IOException {
	in.close();
    }

    private byte[] readFully(int n) throws IOException {
	byte[] b = new byte[n];
	for (int p = 0; p < n; ) {
	    // read may return fewer bytes than asked, so this loops until n are in; an n of 0 reads
	    // nothing.
	    int r = in.read(b, p, n - p);
	    if (r < 0) {
		throw new EOFException("Unexpected end of XDR input");
	    }
	    p += r;
	}
	return b;
    }
}
