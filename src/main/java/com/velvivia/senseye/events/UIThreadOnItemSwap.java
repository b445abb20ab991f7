/*
 * Event holding an original and a new position; the constructor takes originalPosition first,
 * although the fields are declared in the opposite order.
 */
package com.velvivia.senseye.events;

public class UIThreadOnItemSwap {

    public int newPosition;
    public int originalPosition;

    public UIThreadOnItemSwap(int originalPosition,int newPosition)
    {
        this.newPosition = newPosition;
        this.originalPosition = originalPosition;
    }
}
