/*
 * Holds one library item's id, texts, adult flag, tag array and its LibraryVideo as public fields
 * filled by the constructor. The id is an untyped Object and the date is kept as a string.
 */
package es.melvono.controller.utils;

public class LibraryContent {
	public Object id = null;
	public String name = "";
	public String description = "";
	public String category = "";
	public String date = "";
	public boolean adult = false;
	public String[] tags = null;
	public LibraryVideo video = null;
	
    public LibraryContent(Object argId, String argName, String argDescription, String argCategory,
    		String argDate, boolean argAdult, String[] argTags, LibraryVideo argVideo) {
    	id = argId;
    	name = argName;
    	description = argDescription;
    	category = argCategory;
    	date = argDate;
    	adult = argAdult;
    	tags = argTags;
    	video = argVideo;
    }    
}
