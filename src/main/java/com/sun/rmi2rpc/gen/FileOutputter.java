/*
 * Opens output files as print writers, creates their parent directories, and makes sure each
 * writer is closed with its errors reported. A path may be opened once; a later open throws
 * IOException unless appending is allowed. The header is printed only on the first open of a path.
 * Each writer registers itself in printWriters and removes itself when closed through close or
 * closeAll; its own close throws Error.
 */
package com.sun.rmi2rpc.gen;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class FileOutputter extends Global {
    
    /**
     * Paths opened so far, used to reject duplicates or choose append mode.
     */
    private Set alreadyOutput = new HashSet();
    /**
     * Writers still open, guarded by synchronizing on the list itself.
     */
    private List printWriters = new ArrayList();
    
    private static class XPrintWriter extends PrintWriter {
	private String fileName;
	private final FileOutputter outer;
	XPrintWriter(FileOutputter outer, String fileName, OutputStream out) {
	    super(out);
	    this.outer = outer;
	    this.fileName = fileName;
	    synchronized (outer.printWriters) {
		outer.printWriters.add(this);
	    }
	}
	
	/**
	 * Closing flushes the buffer, so checkError afterwards also catches errors from the final
	 * writes; removal runs even when that check throws.
	 */
	void closeAndCheck() throws IOException {
	    try {
		super.close();
		if (checkError())
		    throw new IOException("Error writing " + fileName);
	    } finally {
		synchronized (outer.printWriters) {
		    boolean b = outer.printWriters.remove(this);
		    Global.assert_(b);
		}
	    }
	}
	
	/**
	 * Refuses direct closing, so no writer skips the error check or stays listed.
	 */
	public void close() {
	    throw new Error("Should have called FileOutputter.close");
	}
    }
    
    PrintWriter  getPrintWriter(String outFile)
	throws IOException
    {
	return getPrintWriter(outFile, null, false);
    }
    
    synchronized PrintWriter getPrintWriter(String outFile, String header,
					    boolean allowAppend) 
	throws IOException
    {
	String dir = new File(outFile).getParent();
	if (dir != null)
	    (new java.io.File(dir)).mkdirs();
	
	boolean existed = alreadyOutput.contains(outFile);
	if (existed && !allowAppend)
	    throw new IOException("Duplicate output file: " + outFile);
	
	// A path already output is reopened in append mode, keeping what was written before.
	FileOutputStream fileOut = new FileOutputStream(outFile, existed);
	BufferedOutputStream buf = new BufferedOutputStream(fileOut);
	PrintWriter pw = new XPrintWriter(this, outFile, buf);
	
	if (!existed && header != null)
	    pw.println(header);
	
	alreadyOutput.add(outFile);
	return pw;
    }
    
    void close(PrintWriter p) throws IOException {
	((XPrintWriter) p).closeAndCheck();
    }
    
    /**
     * Keeps closing until the list is empty even when some writers fail, then throws the last
     * IOException seen.
     */
    void closeAll() throws IOException {
	IOException e = null;
	
	synchronized (printWriters) {
	    while (printWriters.size() > 0) {
		XPrintWriter p = (XPrintWriter) printWriters.get(0);
		try {
		    p.closeAndCheck();
		} catch (IOException e1) {
		    e = e1;
		}
		// Each closeAndCheck removes its writer, so every pass of the loop makes progress.
		Global.assert_(printWriters.isEmpty() || printWriters.get(0) != p);
	    }
	}
	if (e != null) throw e;
    }
    
    
}
