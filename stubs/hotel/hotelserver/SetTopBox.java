/*
 * Stand-in for the room's set-top box, a device that plays what the app sends over AirPlay: a plain
 * TCP listener on 127.0.0.1 that reads the HTTP requests of each connection (the app keeps one open
 * for several commands), keeps them, and answers each with 200 OK (the app reads no answer).
 */
package hotelserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class SetTopBox implements AutoCloseable {
	/** One request: its first line ("PUT /photo HTTP/1.1") and its body. */
	public static class Request {
		public final String line;
		public final byte[] body;

		Request(String line, byte[] body) {
			this.line = line;
			this.body = body;
		}
	}

	/** What is kept when the app closes its connection. */
	public static final Request CLOSED = new Request("closed", new byte[0]);

	private final ServerSocket socket;
	private final LinkedBlockingQueue<Request> received = new LinkedBlockingQueue<Request>();

	public SetTopBox(int port) throws IOException {
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		Thread accepter = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket connection = socket.accept();
					Thread reader = new Thread(() -> serve(connection));
					reader.setDaemon(true);
					reader.start();
				} catch (IOException e) {
					// closed
				}
			}
		});
		accepter.setDaemon(true);
		accepter.start();
	}

	private void serve(Socket connection) {
		try (Socket c = connection) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			String line;
			while ((line = line(in)) != null) {
				int length = 0;
				for (String header = line(in); header != null && !header.isEmpty(); header = line(in))
					if (header.toLowerCase().startsWith("content-length:"))
						length = Integer.parseInt(header.substring(15).trim());
				received.add(new Request(line, in.readNBytes(length)));
				c.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			}
		} catch (IOException e) {
			// reset
		}
		received.add(CLOSED);
	}

	/** A line without its CRLF, or null at the end of the connection. */
	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n')
			if (b != '\r')
				line.write(b);
		return (b == -1 && line.size() == 0) ? null : line.toString(StandardCharsets.US_ASCII);
	}

	/** The next request received (or CLOSED), or null when none came within the time. */
	public Request next(long millis) throws InterruptedException {
		return received.poll(millis, TimeUnit.MILLISECONDS);
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
