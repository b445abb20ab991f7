/*
 * Empty event class; posting an instance signals the occurrence only, with no payload.
 */
package com.velvivia.senseye.events;

public class UIThreadOnBtnLogoutClick {
}
