/*
 * Declares an empty interface in this package with no methods.
 */
package com.jaltatia.reactnative.rctnativeviews;

public interface ViewEventListener {
}
