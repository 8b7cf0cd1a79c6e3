package com.sun.rmi2rpc.rpc;

import java.io.IOException;
import java.io.InputStream;

/**
 * An <code>InputStream</code> for reading records.
 *
 */

public abstract class RecordInputStream
	extends InputStream
{
    /**
     * Returns the debugging mode.
     *
     * @return the debugging mode.
     *
     * @see #setDebug
     */
    public abstract boolean getDebug();

    /**
     * Sets the debugging mode.  In debugging mode, the data received
     * from the underlying <code>InputStream</code> is displayed
     * in hex.
     */
    public abstract void setDebug(boolean debug);

    /**
     * Marks the end of the current record.  If
     * <code>ignoreLeftover</code> is false, an
     * <code>IOException</code> will be thrown if the stream is not
     * positioned at the end of the record.  If
     * <code>ignoreLeftover</code> is true, any excess data in the
     * current record is discarded.
     *
     * @param ignoreLeftover
     *	      true if excess data in the current record is to be
     *		ignored; false if an <code>IOException</code> is
     *		to be thrown.
     */
    public abstract void endRecord(boolean ignoreLeftover)
	throws IOException;
}
