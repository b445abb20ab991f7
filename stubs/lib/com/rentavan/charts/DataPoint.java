/*
 * Plain stand-in for the chart library (com.rentavan.charts): a data point with an x and a y.
 */
package com.rentavan.charts;

public class DataPoint<Tx, Ty> implements Data<Tx, Ty> {

    private final Tx x;
    private final Ty y;

    public DataPoint(Tx x, Ty y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public Tx getX() {
        return x;
    }

    @Override
    public Ty getY() {
        return y;
    }
}
