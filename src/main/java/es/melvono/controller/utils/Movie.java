/*
 * Holds one movie's details as public fields set by the constructor, among them a float price, an
 * int length and a list of Language objects.
 */
package es.melvono.controller.utils;

import java.util.ArrayList;

/**
 * Movie details as loaded.
 * currentLang is not set by the constructor and stays "".
 */
public class Movie {
	public int id = 0;
	public String name = "";
	public String origname = "";
	public String category = "";
	public int length = 0;
	public String cover = "";
	public String director = "";
	public String actors = "";
	public String sinopsis = "";
	/**
	 * Stored as a float here, while Product keeps its price as a string.
	 */
	public float price = 0;
	/**
	 * May be null as defaulted; the constructor stores the caller's list reference itself, so
	 * later changes to that list show here.
	 */
	public ArrayList<Language> languages = null;
	public String currentLang = "";
	public String trailer = "";
	public boolean adult = false;
	/**
	 * Filled from argSelectedLanguage; no code shown here ties it to currentLang.
	 */
	public String selectedLanguage = "";
	
    public Movie(int argId, String argName, String argOrigName, String argCategory, int argLength,
    		String argCover, String argDirector, String argActors, String argSinopsis,
    		float argPrice, ArrayList<Language> argLanguages, String argTrailer, boolean argAdult, String argSelectedLanguage) {
    	id = argId;
    	name = argName;
    	origname = argOrigName;
    	category = argCategory;
    	length = argLength;
    	cover = argCover;
    	director = argDirector;
    	actors = argActors;
    	sinopsis = argSinopsis;
    	price = argPrice;
    	languages = argLanguages;
    	trailer = argTrailer;
    	adult = argAdult;
    	selectedLanguage = argSelectedLanguage;
    }    
}
