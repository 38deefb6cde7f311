/*
 * Holds a mutable width and height pair as two public float fields.
 */
package com.galvitor.graph.utils;

public class Dimen {
    public float width;
    public float height;
}
