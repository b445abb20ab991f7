/*
 * Plain stand-in for the chart library (com.rentavan.charts): one value of a series.
 */
package com.rentavan.charts;

public interface Data<Tx, Ty> {
    Tx getX();

    Ty getY();
}
