/*
 * Holds a device's name, port, path and two addresses; the constructor maps argAddress to STB_IP
 * and argIP to tabletIP.
 */
package es.melvono.controller.utils;

public class Device {
	public String name;
	public String STB_IP;
	public int port;
	public String path;
	public String tabletIP;
	
	public Device(String argName, String argAddress, int argPort, String argPath, String argIP){
		this.name = argName;
		this.STB_IP = argAddress;
		this.port = argPort;
		this.path = argPath;
		this.tabletIP = argIP;
	}
}
