/*
 * Callback interface with one method, updateData, that takes nothing and returns nothing.
 */
package com.draralio.weather.widgets;

public interface UpdateDataListener {
    void updateData();
}
