/*
 * Declares an empty class with no fields or methods.
 */
package com.norbelor.util;

public class FavoriteUtils {

}
