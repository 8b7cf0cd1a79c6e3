package com.sun.rmi2rpc;

import java.io.Serializable;

/**
 * A <i>OneWay</i> value marks a one-way (non-blocking) call, identified
 * by an integer value.
 */
public class OneWay
    implements Serializable
{
    /**
     * Construct a <i>OneWay</i> instance with a given identifier value.
     * 
     * @param id   the identifier of this <i>OneWay</i> instance.
     */
    public OneWay(int id)
    {
        this.id = id;
    }


    /**
     * Get the identifier of this <i>OneWay</i> instance.
     * 
     * @return the identifier of this <i>OneWay</i> instance.
     */
    public int getId()
    {
        return id;
    }


    /**
     * Serializable, so this identifier is what travels with a one-way marker.
     */
    private int id;
}
