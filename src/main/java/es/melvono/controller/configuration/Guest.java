/*
 * Holds the session guest's identity, VIP and adult-content flags, parental code (-1 by default),
 * credit, menus, language and login credentials.
 */
package es.melvono.controller.configuration;

import es.melvono.controller.utils.Menu;

public class Guest {
	public int id				= 0;
	public String name			= null;
	public String surName		= null;
	public String fullName		= null;
	public Boolean vip			= null;
	public int parentalCode		= -1;
	public Boolean adultEnabled	= false;
	public Boolean adult		= false;
	public int credit			= 0;
	public Menu[] menus			= null;
	public String currentLanguage = null;
	public String user			= null;
	public String pass			= null;
	
}
