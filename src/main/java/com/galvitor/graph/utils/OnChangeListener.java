package com.galvitor.graph.utils;

/**
 * Обратный вызов при изменении в классе
 */
public interface OnChangeListener {
    /**
     * No arguments are passed, so listeners read the changed state themselves.
     */
    void onChange();
}
