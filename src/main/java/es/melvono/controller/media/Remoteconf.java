/*
 * Sends text commands to a device over TCP, each one RSA-encrypted with a public key built from a
 * fixed modulus and exponent. sendCommand loads the key, encrypts the command, connects with a
 * timeout and writes the ciphertext, while loadRSA only builds the key.
 */
package es.melvono.controller.media;

import android.content.Context;
import android.util.Log;

import java.io.DataOutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class Remoteconf {
	private Context context = null;
	/**
	 * Rebuilt by loadRSA on every sendCommand call.
	 */
	private RSAPublicKey key = null;
	
	public Remoteconf (Context argContext){
		context		= argContext;
	}
	
	/**
	 * Encrypts the command with the fixed RSA public key and sends the raw ciphertext over one TCP
	 * connection, closed also on an error; errors are only printed.
	 */
	public void sendCommand (String argCommand, String IPAddress, int argPort){
	    Socket socket = null;
	    try {
	    	key 							= loadRSA ();
	    	Cipher cipher 					= Cipher.getInstance("RSA/ECB/PKCS1Padding");
	        cipher.init(Cipher.ENCRYPT_MODE, key);
	        // Encodes the command with the platform default charset. With PKCS#1 padding the input
	        // may be at most the modulus length in bytes minus 11; a longer command makes doFinal
	        // throw, and the catch below prints the error.
	        byte[] encodedCommand			= cipher.doFinal (argCommand.getBytes ());
	        InetAddress inteAddress 		= InetAddress.getByName(IPAddress);
	        SocketAddress socketAddress 	= new InetSocketAddress(inteAddress, argPort);
	        socket 							= new Socket();
	        // The connect call gives up after 10 seconds (10*1000 ms) and throws, which skips the
	        // write.
	        int timeoutInMs 				= 10*1000;
	        socket.connect (socketAddress, timeoutInMs);
	        
	        if (socket.isConnected()) {
	            Log.d ("test","Client socket connected to server");
	        }
	        else {
	          Log.d ("test", "ERROR! Client socket not connected to server");
	        }

	        DataOutputStream out = new DataOutputStream (socket.getOutputStream());
	        out.write (encodedCommand);
	        out.flush ();
	    }
	    catch (Exception e) {
	        e.printStackTrace ();
	    }
	    finally {
	    	try { if (socket != null) socket.close (); } catch (Exception e) { e.printStackTrace (); }
	    }
	}

	private RSAPublicKey loadRSA (){
	    try {
	    	BigInteger pubModulus = new BigInteger(
	              "CB0ABC259D5F874DF2D26EBB72B9F101035FF3D99E838A7791075EA1FFE91E6379E6D88D28B31CF10"
	            + "CC33C4F731C70EA8E21ADE5AF22BA86ED6E306A4A9B99EBB7FE7A2CB51C81A185133DA54789EAED1"
	            + "AFCFC108EBF1002D079B2052AC8102ADBBF1DDF924E2FE978F748B44FD77B1A74A806B597039FBD1"
	            + "A5CFCCE8CC2F676DFA2F1DABEFC65603CBAAC2929EE2C234CACBF01A2CE2837480C7E31E59419B9C"
	            + "C9A044E6B89D55DEFC40E18E84F2237A1EB50DE519239EF7FC42E2E4EF5651559313FB80293D94E4C4"
	            + "1849A6624461400BC2C7C82D41D9FDFC92E37B0BE69CAFD59D16EBEF05C38C704E975A1DCCEC71940"
	            + "280FCBF1B0FDA232CD7CA98CB4D1",
	            16);
	        // The exponent 0x010001 is 65537, the usual RSA public exponent.
	        BigInteger pubExponent = new BigInteger("010001", 16);

	        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
	        RSAPublicKeySpec pubKeySpec = new RSAPublicKeySpec(pubModulus, pubExponent);
	        RSAPublicKey key = (RSAPublicKey)keyFactory.generatePublic(pubKeySpec);
	        
	        return key;
	    }
	    catch (Exception e) {
	        // Any failure while building the key becomes an unchecked exception; when called from
	        // sendCommand it lands in that method's general catch and is printed.
	        throw new RuntimeException("Spurious serialisation error", e);
	    }
	}
}
