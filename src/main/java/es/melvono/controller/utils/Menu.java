package es.melvono.controller.utils;

/**
 * Guest menu entry: the menu kind id and its display name.
 */
public class Menu {
	private int id = 0;
	private String name = null;
	
	/**
	 * Fields are set only here and have no setters.
	 */
	public Menu(int argId, String argName){
		id = argId;
		name = argName;
	}
	
	public int getId(){
		return id;
	}
	
	public String getName(){
		return name;
	}
}
