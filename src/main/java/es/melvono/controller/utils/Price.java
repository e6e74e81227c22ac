package es.melvono.controller.utils;

/**
 * Class for paid TV Channels management
 * 
 */
public class Price{
	/**
	 * One purchase option: value is the amount, and timeout is the display text for its duration.
	 */
	public int id = 0;
	public int value = 0;
	public String timeout = "";
	
	public Price(int argId, int argValue, String argTimeout){
		id = argId;
		value = argValue;
		timeout = argTimeout;
	}
	
}
