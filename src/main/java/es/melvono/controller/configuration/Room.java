/*
 * Plain holder for the room's id, number and name, zero or empty by default.
 */
package es.melvono.controller.configuration;

public class Room {
	public int id 			= 0;
	public int number		= 0;
	public String name		= "";
}
