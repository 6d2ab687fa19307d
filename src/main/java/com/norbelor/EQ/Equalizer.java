/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.norbelor.EQ;

	public class Equalizer {
}
