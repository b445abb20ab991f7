/*
 * Plain stand-in for the chart library (com.rentavan.charts): an animation on a GL chart surface;
 * a() moves it one frame on.
 */
package com.rentavan.charts;

interface cr {
    void a();
}
