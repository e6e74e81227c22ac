package es.melvono.controller.utils;

/**
 * Purchase offer for a channel or a movie: time is the display text for its duration.
 */
public class Pack {
	public int id = 0;
	public String name = "";
	public String time = "";
	public int price = 0;
	
	/**
	 * price is a whole number, unlike the double prices of Order and Tax.
	 */
	public Pack(int argId, String argName, String argTime, int argPrice){
		id = argId;
		name = argName;
		time = argTime;
		price = argPrice;
	}
}
