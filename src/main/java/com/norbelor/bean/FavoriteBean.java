package com.norbelor.bean;

/**
 * The five favorite names, kept in the "favorite" preferences as fav1 to fav5.
 */
public class FavoriteBean {
	public String favorite1;
	public String favorite2;
	public String favorite3;
	public String favorite4;
	public String favorite5;
}
