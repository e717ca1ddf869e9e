/*
 * Plain holder of an update URL, a version number and the update text.
 */
package com.weldeno.moduel.model;

public class ProductInfo {

	public String updateUrl;
	public int version ;
	public String updateText;

	
}
