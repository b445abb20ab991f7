/*
 * Payload-free event; its explicit constructor only calls Object's constructor, the same as the
 * default one would.
 */
package com.velvivia.senseye.events;

public class UIThreadOnClickBtnEditLimit {

    public UIThreadOnClickBtnEditLimit() {
        super();
    }
}
