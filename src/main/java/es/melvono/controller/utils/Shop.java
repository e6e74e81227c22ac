/*
 * Pairs a shop's numeric id with its name as public fields.
 */
package es.melvono.controller.utils;

public class Shop{
	public int id = 0;
	public String name = "";
	
	public Shop(int argId, String argName){
		id = argId;
		name = argName;
	}
}
