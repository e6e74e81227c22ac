package es.melvono.controller.utils;

/**
 * Concierge service: its name, id and the description the guest confirms.
 */
public class Service {
	public String name = null;
	public int id = 0;
	public String description = null;
	
	/**
	 * The concierge list shows name exactly as given.
	 */
	public Service(String argName, int argId, String argDescription){
		name = argName;
		id = argId;
		description = argDescription;
	}
}
