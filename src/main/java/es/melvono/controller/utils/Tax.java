package es.melvono.controller.utils;

/**
 * A tax line of an order: its name, its rate as text and the amount it adds.
 */
public class Tax {
	public String name = "";
	public String value = "";
	public double price = 0;
	
	/**
	 * The rate stays text, and nothing here derives price from it.
	 */
	public Tax(String argName, String argValue, double argPrice){
		name = argName;
		value = argValue;
		price = argPrice;
	}
}
