/*
 * Reads row and column counts as bytes; setMatrix takes columns before rows.
 */
package com.galvitor.graph.utils;

public interface MatrixInterface {
    byte getRows();

    byte getCols();

    void setMatrix(byte cols, byte rows);
}
