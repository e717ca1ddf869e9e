package com.weldeno.moduel.model;

/**
 * Plain holder with public mutable fields and no validation.
 */
public class ProductInfo {

	public String name;
	public int version ;
	public String token;

	
}
