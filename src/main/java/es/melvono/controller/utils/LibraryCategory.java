/*
 * Pairs a library category id of any object type with its name.
 */
package es.melvono.controller.utils;

public class LibraryCategory {
	public Object id = null;
	public String name = "";
	
	public LibraryCategory(Object argId, String argName){
		id = argId;
		name = argName;
	}
}
