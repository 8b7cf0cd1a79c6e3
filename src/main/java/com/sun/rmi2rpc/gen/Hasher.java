package com.sun.rmi2rpc.gen;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
 * Subclass of Global allowing objects of this class to have methods calling
 * classes static variables defined in Global.
 */
public class Hasher extends Global {
    MessageDigest md;

    Hasher() {
        try {
            // Every Java platform is required to provide MD5, so failure here is treated as an
            // internal error, not a user error.
            md = MessageDigest.getInstance(MESSAGE_DIGEST_ALGORITHM);
        }
        catch (NoSuchAlgorithmException e) {
            throw new Error(e.toString()); // shouldn't happen
        }
    }

    public void add(String s) {
        for (int i = 0, len = s.length(); i < len; i++)
            add(s.charAt(i));
    }

    public void add(byte b) {
        md.update(b);
    }

    public void add(char c) {
        // Each char goes in as two bytes, high byte first, so the same string always yields the
        // same digest whatever the platform's default charset.
        md.update((byte) (c >> 8));
        md.update((byte) c);
    }

    /*
     * Return the first four bytes of the hash out from the ones we put in.
     */
    int hash() {
        assert_(md != null);
        // digest() also resets the digest, so a second call hashes the empty input rather than
        // what was added before.
        byte[] r = md.digest();
        assert_(r.length >= 4);
        int result = 0;
        // Packs bytes 0-3 big-endian into an int; for example, digest bytes 01 02 03 04 give
        // 0x01020304. The & 0xff keeps sign extension of negative bytes from overwriting the
        // higher bits.
        for (int i = 0; i < 4; i++)
            result = (result << 8) | ((int) (r[i]) & 0xff);
        return result;
    }
}
