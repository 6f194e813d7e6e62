package com.brivilor.carloan.ui.carloan.table;

/**
 * One row of the car loan table: the texts of its seven columns.
 */
public class DataRowModel {
    public final String col1;
    public final String col2;
    public final String col3;
    public final String col4;
    public final String col5;
    public final String col6;
    public final String col7;

    public DataRowModel(String col1, String col2, String col3, String col4, String col5, String col6, String col7) {
        this.col1 = col1;
        this.col2 = col2;
        this.col3 = col3;
        this.col4 = col4;
        this.col5 = col5;
        this.col6 = col6;
        this.col7 = col7;
    }
}
