package com.galvitor.graph.utils;

/**
 * Обратный вызов при выборе объекта и снятии выбора
 */
public interface OnSelectListener {
    /**
     * Selection and deselection arrive as separate calls rather than one toggle.
     */
    void onSelect();

    void onDeselect();
}
