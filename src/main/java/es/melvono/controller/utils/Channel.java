/*
 * Holds one TV channel's data as public fields filled by the constructor; hasPrice is stored
 * separately from the prices list.
 */
package es.melvono.controller.utils;

import java.util.ArrayList;

/**
 * Class for TV Channels management
 * 
 */
public class Channel{
	public String url = "";
	public String name = "";
	public String section = "";
	public Object sectionId = null;
	public int position = 1;
	public int id;
	public boolean hasPrice = false;
	/**
	 * May be null as defaulted; TimeSelection reads its size and takes items by index.
	 */
	public ArrayList<Price> prices = null;
	
	public Channel(int argId, String argName, String argSection, Object argSectionId, String argUrl, int argPosition, boolean argHasPrice, ArrayList<Price> argPrices){
		id = argId;
		url = argUrl;
		name = argName;
		section = argSection;
		sectionId = argSectionId;
		position = argPosition;
		hasPrice = argHasPrice;
		prices = argPrices;
	}
	
}
