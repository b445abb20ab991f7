/*
 * Plain stand-in for the chart library (com.rentavan.charts): the points of a series, kept in the
 * order they were added.
 */
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class DataAdapter<Tx, Ty> implements Iterable<Data<Tx, Ty>> {

    private final List<Data<Tx, Ty>> points = new ArrayList<>();

    public void add(Data<Tx, Ty> point) {
        points.add(point);
    }

    public Data<Tx, Ty> get(int index) {
        return points.get(index);
    }

    public int size() {
        return points.size();
    }

    @Override
    public Iterator<Data<Tx, Ty>> iterator() {
        return points.iterator();
    }
}
