package com.sun.rmi2rpc.rpc;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An <code>OutputStream</code> for writing records.
 *
 */

public abstract class RecordOutputStream
	extends OutputStream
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
     * Sets the debugging mode.  In debugging mode, the data written
     * to the underlying <code>OutputStream</code> is displayed
     * in hex.
     */
    public abstract void setDebug(boolean debug);

    /**
     * Marks the end of the current record.  No
     * more data may be written to the record.
     */
    public abstract void endRecord() throws IOException;
}
