/*
 * An empty interface with no methods to implement.
 */
package com.draralio.weather;

public interface AndroidAnnotationsUI {

}
