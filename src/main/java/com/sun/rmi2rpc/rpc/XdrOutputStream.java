package com.sun.rmi2rpc.rpc;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes values to an underlying <code>OutputStream</code> in the
 * XDR encoding of RFC 4506: every item takes a multiple of four
 * bytes, big-endian, and <code>bool</code>, <code>char</code> and
 * <code>short</code> take four bytes like <code>int</code>.
 *
 * @see XdrInputStream
 */

public class XdrOutputStream {
    /**
     * Zeros used only as the source of padding; they are never written into.
     */
    private static final byte[] padding = new byte[4];

    private OutputStream out;

    /**
     * Creates a new <code>XdrOutputStream</code>.
     *
     * @param out
     *	      the underlying <code>OutputStream</code>.
     */
    public XdrOutputStream(OutputStream out) {
	this.out = out;
    }

    public void writeInt(int v) throws IOException {
	// write(int) takes only the low 8 bits, so the shifts need no mask.
	out.write(v >>> 24);
	out.write(v >>> 16);
	out.write(v >>> 8);
	out.write(v);
    }

    /**
     * Writes an XDR <code>hyper</code>, most significant word first.
     */
    public void writeLong(long v) throws IOException {
	writeInt((int) (v >>> 32));
	writeInt((int) v);
    }

    public void writeBoolean(boolean v) throws IOException {
	writeInt(v ? 1 : 0);
    }

    public void writeByte(int v) throws IOException {
	// Sign-extended, so byte -1 goes out as 0xFFFFFFFF. writeChar zero-extends instead, so char
	// 0xFFFF goes out as 65535.
	writeInt((byte) v);
    }

    public void writeShort(int v) throws IOException {
	writeInt((short) v);
    }

    public void writeChar(int v) throws IOException {
	writeInt((char) v);
    }

    public void writeFloat(float v) throws IOException {
	writeInt(Float.floatToIntBits(v));
    }

    public void writeDouble(double v) throws IOException {
	writeLong(Double.doubleToLongBits(v));
    }

    /**
     * Writes an XDR <code>string</code>: the string's UTF-8 bytes as
     * variable-length opaque data.
     */
    public void writeBytes(String s) throws IOException {
	write(s.getBytes("UTF-8"));
    }

    /**
     * Writes variable-length opaque data: the length, the bytes, and
     * zero bytes up to a multiple of four.
     */
    public void write(byte[] b) throws IOException {
	writeInt(b.length);
	out.write(b);
	// Same padding rule as the reader: 5 bytes get 3 zero bytes, 8 get none.
	out.write(padding, 0, (4 - b.length % 4) % 4);
    }

    public void flush() throws IOException {
	out.flush();
    }

    public void close() throws IOException {
	out.close();
    }
}
