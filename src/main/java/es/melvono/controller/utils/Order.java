package es.melvono.controller.utils;

/**
 * A guest's shop order: its id, creation date and total price.
 */
public class Order {
	public int id = 0;
	public String created = "";
	public double price = 0;
	
	/**
	 * The order list shows price with at most two decimals.
	 */
	public Order(int argId, String argCreated, double argPrice){
		id = argId;
		created = argCreated;
		price = argPrice;
	}
}
