/*
 * Declares an interface with no methods, constants or nested types.
 */
package com.jaltatia.cloudrouter.widget;

public interface EmptyMarkerTwo {
}
