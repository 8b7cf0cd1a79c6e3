/*
 * Writes one value of each supported type to an XdrOutputStream, compares the bytes with the
 * expected table, then reads them back in the same order through XdrInputStream. Reading past the
 * end must throw EOFException.
 */
package com.sun.rmi2rpc.rpc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import org.junit.Test;

public class XdrStreamTest {

    @Test
    public void everyTypeRoundTripsInItsXdrBytes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        XdrOutputStream out = new XdrOutputStream(bytes);
        out.writeInt(-2);
        // Values occupy whole four-byte units in big-endian order: eight bytes for long and
        // double, four for everything else. That means byte, short and char are widened, and the
        // char 0xffff is not sign-extended.
        out.writeLong(0x0102030405060708L);
        out.writeBoolean(true);
        out.writeByte(-1);
        out.writeShort(-2);
        out.writeChar('\uffff');
        out.writeFloat(1.5f);
        out.writeDouble(-2.25);
        // writeBytes and write put the length first and pad the data with zeros to a four-byte
        // boundary, so five letters take twelve bytes in all.
        out.writeBytes("abcde");
        out.write(new byte[] { 9, 8, 7, 6 });
        // flush makes sure buffered bytes reach the array before it is read.
        out.flush();

        int[] expected = {
            0xff, 0xff, 0xff, 0xfe,
            1, 2, 3, 4, 5, 6, 7, 8,
            0, 0, 0, 1,
            0xff, 0xff, 0xff, 0xff,
            0xff, 0xff, 0xff, 0xfe,
            0, 0, 0xff, 0xff,
            0x3f, 0xc0, 0, 0,
            0xc0, 0x02, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 5, 'a', 'b', 'c', 'd', 'e', 0, 0, 0,
            0, 0, 0, 4, 9, 8, 7, 6,
        };
        byte[] written = bytes.toByteArray();
        // The length is checked first, so a missing or extra byte is reported before the per-byte
        // comparison.
        assertEquals(expected.length, written.length);
        for (int i = 0; i < expected.length; i++)
            assertEquals("byte " + i, (byte) expected[i], written[i]);

        XdrInputStream in = new XdrInputStream(new ByteArrayInputStream(written));
        assertEquals(-2, in.readInt());
        assertEquals(0x0102030405060708L, in.readLong());
        assertTrue(in.readBoolean());
        assertEquals(-1, in.readByte());
        assertEquals(-2, in.readShort());
        assertEquals('\uffff', in.readChar());
        assertEquals(1.5f, in.readFloat(), 0);
        assertEquals(-2.25, in.readDouble(), 0);
        // readString reads what writeBytes wrote and readByteArray reads what write wrote, so both
        // use the same length-prefixed form.
        assertEquals("abcde", in.readString());
        assertArrayEquals(new byte[] { 9, 8, 7, 6 }, in.readByteArray());
        try {
            in.readInt();
            fail();
        } catch (EOFException e) {
        }
    }
}
