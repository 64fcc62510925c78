/*
 * Contract for objects whose contents can be discarded with one clear call.
 */
package com.jaltatia.cloudrouter.util;

public interface Clearable {
	public void clear();
}
