/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.jaltatia.cloudrouter.callback;

public class ResultBase {

}
