/*
 * Declares a public class with no fields, constructors or methods.
 */
package com.norbelor.NoiseReduction;

	public class CircleNoiseReductionActivity {
}
