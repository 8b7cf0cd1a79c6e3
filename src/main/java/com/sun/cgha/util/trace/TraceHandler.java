/*
 * Writes each trace notification to a print stream: System.out by default, a given stream, or a
 * file opened for appending, which the handler then owns and closes.
 */
package com.sun.cgha.util.trace;

import com.sun.cgha.util.ExceptionWrapper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class TraceHandler implements TraceListener
{
    protected PrintStream out;
    protected boolean needTobeClosed = false;
    protected boolean formated = false;

    public TraceHandler() {
        out = System.out;
    }

    public TraceHandler(PrintStream p) {
        if ( p == null ) 
            throw new IllegalArgumentException("Null PrintStream.");
        else 
        out = p;
    }

    public TraceHandler(String outFile) throws IOException {
        out = new PrintStream(new FileOutputStream(outFile, true));
        needTobeClosed = true;
    }

    public void setFormated(boolean f) {
        formated = f;
    }

    public void handleTrace(TraceNotification n) {
        if (n == null ) return;
        // For class Foo, method bar and info x, the output is "(Foo bar) x". Any stack trace is
        // written between the header and the info.
        out.print("(" + n.className + " " + n.methodName + ") ");
        if (n.exception != null ) {
            if (n.exception instanceof ExceptionWrapper) {
                ((ExceptionWrapper)n.exception).printFullStackTrace(out);
            } else {
                n.exception.printStackTrace(out);
            }
        }
        if (n.info != null) out.println(n.info);
    }

    public void setFile(String outFile) throws IOException {
        // The new file is opened before the old one is closed, so a failed open throws and leaves
        // the current stream in place.
        PrintStream tmp = new PrintStream(new FileOutputStream(outFile, true));
        if (needTobeClosed ) out.close();  //close old file
        out = tmp;
        needTobeClosed = true;
    }

    /**
     * Closes the file this handler opened; System.out and a supplied PrintStream stay open.
     */
    public void close() {
        if (needTobeClosed) out.close();
    }
}
