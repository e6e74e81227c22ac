/*
 * Holds one language's original name, name, ISO code and suffix as public fields; Movie keeps a
 * list of these.
 */
package es.melvono.controller.utils;

/**
 * Class for Language management
 * 
 */
public class Language{
	public String origname = null;
	public String name = null;
	public String iso = null;
	public String suffix = null;
	
	public Language(String argOrigName, String argName, String argIso, String argSuffix){
		origname = argOrigName;
		name = argName;
		iso = argIso;
		suffix = argSuffix;
	}
}
