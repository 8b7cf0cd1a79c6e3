package com.sun.rmi2rpc.gen.format;

import java.util.NoSuchElementException;

/** A tokenizer returns a set of tokens when enumerating. */
public interface Tokenizer {
    /**
     * nextToken throws NoSuchElementException once hasMoreTokens is false.
     */
    boolean hasMoreTokens();
    String nextToken() throws NoSuchElementException;
}
