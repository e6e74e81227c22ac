/*
 * Holds a category's id, name and adult flag, set once by the constructor.
 */
package es.melvono.controller.utils;

public class Category {
	public int id = 0;
	public String name = null;
	public boolean adult = false;
	
	public Category(int argId, String argName, boolean argAdult){
		id = argId;
		name = argName;
		adult = argAdult;
	}
}
