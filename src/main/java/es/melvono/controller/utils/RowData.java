/*
 * Holds a row's text, image and priced flag behind read-only getters; only the constructor sets
 * the private fields.
 */
package es.melvono.controller.utils;

import android.graphics.drawable.Drawable;

public class RowData {
	private String text = null;
	private Drawable image = null;
	private boolean hasPrice = false;
	
	public RowData(String argText, Drawable argImage, boolean argHasPrice){
        text = argText;
        image = argImage;
        hasPrice = argHasPrice;
    }
	
	public String getText(){
		return text;
	}
	
	public Drawable getImage(){
		return image;
	}
	
	public boolean hasPrice(){
		return hasPrice;
	}
}
