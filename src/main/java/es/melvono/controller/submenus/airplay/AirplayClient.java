/*
 * Sends media-receiver HTTP requests over one raw TCP socket to the device's IP and port, and also
 * fetches a video-info page over HTTP to find a stream URL. sendCommand opens the socket only when
 * none is open, makes fresh session and asset-key ids, and then acts on the command string.
 * "image" streams a local file after a PUT header. "youtube" and "localVideo" resolve a URL and
 * pass it to sendAirplayRequest, which posts it as a binary property list. "play", "pause" and
 * "stop" send POSTs with no body. The socket stays open across calls until close().
 */
package es.melvono.controller.submenus.airplay;

import android.app.Activity;
import android.util.Log;

import com.dd.plist.BinaryPropertyListWriter;
import com.dd.plist.NSDictionary;

import es.melvono.controller.activities.MainActivity;
import es.melvono.controller.utils.Device;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AirplayClient {
	
	private Device					device = null;
	private Socket					socket = null;
	/**
	 * Both ids are replaced on every sendCommand call, so a photo or play request always carries
	 * the ids made in the same call.
	 */
	private UUID					sessionID = null;
	private UUID					keyID = null;
	private Activity				mainActivity = null;
	
	public AirplayClient(Device argDevice, Activity argMainActivity){
		 device = argDevice;
		 mainActivity = argMainActivity;
	}
 	
 	/**
 	 * Only closes the socket; the field keeps the closed object, and the isClosed check in
 	 * sendCommand makes the next call reconnect. An IOException on close is dropped.
 	 */
 	public void close(){
		 if(socket!=null){
			 try {
				 Log.d("test", "Socket closed");
				 socket.close();
			 }
			 catch(IOException e){
				 return;
			 }
		 }
	}
	
	/**
	 * Returns false when the command could not be sent.
	 */
	public boolean sendCommand(final String command){		
		Log.d("test","sendCommand");
		// Connects only when there is no open socket; if the connect fails, socket stays null and
		// the getOutputStream call below throws, which the outer catch logs and reports as false.
		if(socket == null || socket.isClosed()){
			try{
				Log.d("test","IP: " + device.STB_IP);
				Log.d("test","PORT: " + device.port);

				InetAddress inetAddress = InetAddress.getByName(device.STB_IP);
				Log.d("test","IP inet: " + inetAddress);
				socket = new Socket(inetAddress, device.port);
				
	        } catch (Exception e) {
	        	Log.d("test",  "UnknownHostException: " + e.getMessage());
	        	e.printStackTrace();
	        }
		}
        try {
			BufferedOutputStream 	output = new BufferedOutputStream(socket.getOutputStream());
			
			sessionID = UUID.randomUUID();
			keyID = UUID.randomUUID();
			
			if(command.equals("image")){
				Log.d("test", "EY YO!!!!!! IMAGE CASE!!!!!!!!");
				
				File file = new File(device.path);
				// Content-Length comes from the file's size on disk, and the loop below sends
				// exactly the bytes the stream reports as available.
				long fileSize = file.length();
				
				FileInputStream fis=new FileInputStream(file);
				BufferedInputStream input = new BufferedInputStream(fis);

				String header =	"PUT /photo HTTP/1.1" 									+ "\r\n"
							+ 	"X-Apple-AssetKey: " 	+ keyID 						+ "\r\n"
							+ 	"Content-Length: " 		+ fileSize						+ "\r\n"
							+ 	"User-Agent: MediaControl/1.0"								+ "\r\n"
							+ 	"X-Apple-Session-ID: " 	+ sessionID						+ "\r\n"
							+ 	"X-Apple-Transition: Droplet" 							+ "\r\n" + "\r\n";
				byte[] msg = header.getBytes();
				
				boolean	firstTime = true;
				try {
					// The header is written just before the first file byte, so a file whose
					// stream reports nothing available sends nothing at all. After the header,
					// bytes are copied one at a time through the buffered stream.
					while(input.available() > 0){
						if(firstTime){
							output.write(msg, 0, header.length());
							output.flush();
							firstTime = false;
						}
						output.write(input.read());
					}
					output.flush();
				} finally {
					fis.close();
					input.close();
				}
			}
			else if(command.equals("youtube")){
				Log.d("test", "EY YO!!!!!! YOUTUBE CASE!!!!!!!!: " + device.path);
				String info;
				String completeURL;

				// Takes the id between "v=" and the next "&" or the end of the link; a link without
				// v= gives null and falls through to the short-link branch.
				String youtubeId = getStringBetweenChars(device.path, "v=", "(&|$)");
				Log.d("test","youtubeId: " + youtubeId);
				// Handles short links: the text after the scheme is kept, and whatever follows
				// "be/" becomes the id, so a path ending in "be/ab12" gives "ab12".
				if(youtubeId == null){
					String http = "http://";
					if(!device.path.contains(http))
						http = "https://";
					String fixedPath = http + device.path.split(http)[1];
					youtubeId = fixedPath.split("be/")[1];
				}
				Log.d("test","getInfo url: http://www.youtube.com/get_video_info?video_id=" + youtubeId);
		   		info = get_URL_info("http://www.youtube.com/get_video_info?video_id=" + youtubeId);
		   		/*
		   		 * Repeat the request until some info comes back
		   		 */
		   		while(info.equals("")){
		   			Log.d("test", "REPEATING GET_INFO REQUEST!");
		   			info = get_URL_info("http://www.youtube.com/get_video_info?video_id=" + youtubeId);
		   		}

		   		completeURL = getCompleteURL(info);
		   		
		   		// When no signed stream URL could be built, the original link is sent to the
		   		// receiver as is.
		   		if(completeURL.equals(""))
		   			completeURL = device.path;
				sendAirplayRequest(completeURL, output);
			}
			else if(command.equals("localVideo")){
				Log.d("test", "LOCAL CASE!!!!!!!!!!!!!!!!!!");
				String address = "";
				int index = device.path.lastIndexOf("/");
				String path = device.path.substring(index, device.path.length());
				address = "http://" + device.tabletIP + ":3689" + path;
				Log.d("test", "LE PETIT NICOLAS EST NOIR: " + address);
						
				sendAirplayRequest(address, output);	
				((MainActivity) mainActivity).flipAirPlayerTransition(1);
			}	
			else if(command.equals("pause")){
				// Pause, play and stop send Content-Length 0, so the receiver takes the request as
				// complete after the blank line.
				String	header = "POST /rate?value=0.000000 HTTP/1.1"	+ "\r\n"
						 + "User-Agent: MediaControl/1.0"				+ "\r\n"
						 + "Content-Length: 0"							+ "\r\n" + "\r\n";
				byte[] msg = header.getBytes();

				output.write(msg, 0, header.length());
				output.flush();
			}
			else if(command.equals("play")){
				String	header = "POST /rate?value=1.000000 HTTP/1.1"	+ "\r\n"
						 + "User-Agent: MediaControl/1.0"				+ "\r\n"
						 + "Content-Length: 0"							+ "\r\n" + "\r\n";
				byte[] msg = header.getBytes();

				output.write(msg, 0, header.length());
				output.flush();
			}
			else if(command.equals("stop")){
				String	header = "POST /stop HTTP/1.1"					+ "\r\n"
						 + "User-Agent: MediaControl/1.0"				+ "\r\n"
						 + "Content-Length: 0" + "\r\n" + "\r\n";
				byte[] msg = header.getBytes();

				output.write(msg, 0, header.length());
				output.flush();
			} else
				Log.d("test","I don't know what the fuck are you saying??!!");
        } catch (Exception e) {
        	// Failures in host lookup, link parsing, reading the file or writing to the socket all
        	// end here and report false.
        	Log.d("test", "Exception: " + e.getMessage());
            return false;
        }
        return true;
	}
	
	//Get the info of the request to Youtube
	private String get_URL_info(String url) throws Exception {
		 
		// Joins the body's lines without separators. An HTTP error status makes getInputStream
		// throw, and the exception goes to the caller.
		String USER_AGENT = "Mozilla/5.0";

		URL obj = new URL(url);
		HttpURLConnection con = (HttpURLConnection) obj.openConnection();

		con.setRequestMethod("GET");

		con.setRequestProperty("User-Agent", USER_AGENT);

		// Disconnecting closes the connection and its stream, also when reading throws
		try {
			BufferedReader in = new BufferedReader(
					new InputStreamReader(con.getInputStream()));
			String inputLine;
			StringBuffer response = new StringBuffer();

			while ((inputLine = in.readLine()) != null)
				response.append(inputLine);
			
			in.close();
			return response.toString();
		} finally {
			con.disconnect();
		}
	}
	
	private String getCompleteURL(String info){
		String auxInfo;
		String itagInfo;
		String urlInfo;
		String signatureInfo;
		String completeURL = "";
		
		Log.d("test", "info: " + info);
		// The match is non-greedy, so auxInfo holds the text after the first "itag%3D18" up to the
		// next "itag%3D". If there is no later itag, the whole info is searched.
		auxInfo = getStringBetweenChars(info, "itag%3D18","itag%3D"); //prefer the itag 18 stream
		if(auxInfo != null)
			itagInfo = auxInfo;
		else
			itagInfo = info;
		
		Log.d("test", "itagInfo: " + itagInfo);
		// Takes the encoded URL up to the next encoded comma or ampersand. The "urlEnd" marker
		// marks where the URL ends for the signature pattern below and is split off again
		// afterwards.
		urlInfo = getStringBetweenChars(itagInfo, "url%3D","(%2C|%26)");
		urlInfo += "urlEnd";
		
		urlInfo = urlInfo.replace("%253D", "=");
		urlInfo = urlInfo.replace("%3D", "=");
		
		urlInfo = urlInfo.replace("%253A", ":");
		urlInfo = urlInfo.replace("%3A", ":");
		
		urlInfo = urlInfo.replace("%252F", "/");
		urlInfo = urlInfo.replace("%2F", "/");
		
		urlInfo = urlInfo.replace("%2526", "&");
		urlInfo = urlInfo.replace("%26", "&");
		
		urlInfo = urlInfo.replace("%253F", "?");
		urlInfo = urlInfo.replace("%3F", "?");
		
		// Triple-encoded commas and slashes are reduced to their single-encoded form and stay
		// encoded in the URL.
		urlInfo = urlInfo.replace("%25252C", "%2C");
		urlInfo = urlInfo.replace("%25252F", "%2F");

		// The signature value ends at the first "&", encoded comma or the end marker.
		signatureInfo = getStringBetweenChars(urlInfo, "signature=", "(\\&|%2C|(urlEnd))");
		
		String[] urlParts = urlInfo.split("urlEnd");
		if(urlParts != null && urlParts.length > 0)
			urlInfo = urlParts[0];
		// Without a signature the URL is not usable, so an empty string is returned
		if(signatureInfo != null){
			urlInfo += "&signature=";
			urlInfo += signatureInfo;
			completeURL = urlInfo;
		}
		
		Log.d("test", "completeURL: " + completeURL);
		return completeURL;
	}
	
	/**
	 * Both arguments are regular expressions, not literal text, and the group is non-greedy and
	 * taken from the first match only. With data "x v=ab12&y", "v=" and "(&|$)", the result is
	 * "ab12". If nothing matches, the result is null; adjacent delimiters give "".
	 */
	private String getStringBetweenChars(String data, String pattern1, String pattern2){
		  Pattern p = Pattern.compile(pattern1+"(.*?)"+pattern2);
		  String result = "";
		  Matcher m = p.matcher(data);
		  if (m.find()) {
		    result = m.group(1);
		  }
		  else{
			  Log.d("test", "Pattern"+ pattern1 +"not matched");
			  result = null;
		  }
		  return result;
	}
	
	/**
	 * Serializes the plist twice: once to an array to get Content-Length, then again straight
	 * after the header. An IOException is only printed, so sendCommand still reports true.
	 */
	private void sendAirplayRequest(String url, BufferedOutputStream output){
		try {
			NSDictionary rootDict = new NSDictionary();
			rootDict.put("Content-Location", url);
			byte[] plist = BinaryPropertyListWriter.writeToArray(rootDict);
			String		header =  "POST /play HTTP/1.1"															+ "\r\n"
					 + 	"X-Apple-AssetKey: " 	+ keyID 														+ "\r\n"
					 + 	"Content-Length: " 		+ plist.length													+ "\r\n"
					 + 	"Content-Type: application/x-apple-binary-plist"										+ "\r\n"
					 + 	"User-Agent: MediaControl/1.0"															+ "\r\n"
					 + 	"X-Apple-Session-ID: " 	+ sessionID														+ "\r\n" + "\r\n";
			byte[] msg = header.getBytes();
			
			output.write(msg, 0, header.length());
			
			BinaryPropertyListWriter.write(output, rootDict);
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
