/*
 * Holds one message's id, subject, body and date plus three boxed Boolean flags for expanded,
 * urgent and read state.
 */
package es.melvono.controller.utils;

public class Message {
	public int id = 0;
	public String subject = null;
	public String body = null;
	public String date = null;
		
	/**
	 * Boxed flags can hold null if the caller passes null, so unboxing them in a condition would
	 * then throw.
	 */
	public Boolean expanded = false;
	public Boolean urgent = false;
	public Boolean read = false;
	
	public Message(int id, String argSubject, String argBody, String argDate, Boolean argExpanded, Boolean argUrgent, Boolean argRead){
		this.id = id;
		subject = argSubject;
		body = argBody;
		date = argDate;
		expanded = argExpanded;
		urgent = argUrgent;
		read = argRead;
	}
}
