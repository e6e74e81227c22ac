/*
 * Holds one video file's id, name, time added, file name, size and duration; the time and duration
 * are kept as strings and the size as an int.
 */
package es.melvono.controller.utils;

public class LibraryVideo {
	public int id = 0;
	public String name = "";
	public String timeAdded = "";
	public String fileName = "";
	public int size = 0;
	public String duration = "";
	
    public LibraryVideo(int argId, String argName, String argTimeAdded, String argFileName, int argSize, String argDuration) {
    	id = argId;
    	name = argName;
    	timeAdded = argTimeAdded;
    	fileName = argFileName;
    	size = argSize;
    	duration = argDuration;
    }    
}
