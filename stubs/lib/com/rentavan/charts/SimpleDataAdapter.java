/*
 * Plain stand-in for the chart library (com.rentavan.charts): a data adapter filled by the app.
 */
package com.rentavan.charts;

public class SimpleDataAdapter<Tx, Ty> extends DataAdapter<Tx, Ty> {
}
