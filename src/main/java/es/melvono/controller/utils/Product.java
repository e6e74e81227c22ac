/*
 * Holds a shop product together with its position in a subcategory and in a product list.
 */
package es.melvono.controller.utils;

import android.graphics.drawable.Drawable;

public class Product {

	public int id = 0;
	public int categoryId = 0;
	public String name = null;
	public String desc = "";
	/**
	 * Kept as text, defaulting to "0.0".
	 */
	public String price = "0.0";
	public Drawable image = null;
	/**
	 * Boxed Integer; the constructor's int argument is autoboxed into it.
	 */
	public Integer amount = 0;
	public boolean purchased = false;
	public int subcategoryPos = 0;
	public int productListPos = 0;
	
	/**
	 * Mapping: subcatPos goes to subcategoryPos, arrayPos to productListPos and the last argument,
	 * catId, to categoryId.
	 */
	public Product(int productId, String name, String price, String descText, Drawable image, int amount, boolean purchased, int subcatPos, int arrayPos, int catId){
		this.id = productId;
		this.name = name;
		this.price = price;
		this.desc = descText;
		this.image = image;
		this.amount = amount;
		this.subcategoryPos = subcatPos;
		this.productListPos = arrayPos;
		this.categoryId = catId;
	}
	
	
}
