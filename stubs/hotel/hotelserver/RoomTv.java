/*
 * Stand-in for the room's TV, a device: a plain TCP listener on 127.0.0.1 that keeps the bytes
 * each connection sent (the app sends one encrypted command a connection).
 */
package hotelserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class RoomTv implements AutoCloseable {
	private final ServerSocket socket;
	private final LinkedBlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();

	public RoomTv(int port) throws IOException {
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
		Thread accepter = new Thread(() -> {
			while (!socket.isClosed()) {
				try (Socket connection = socket.accept()) {
					received.add(connection.getInputStream().readAllBytes());
				} catch (IOException e) {
					// closed
				}
			}
		});
		accepter.setDaemon(true);
		accepter.start();
	}

	/** What the next connection sent, or null when none came within the time. */
	public byte[] next(long millis) throws InterruptedException {
		return received.poll(millis, TimeUnit.MILLISECONDS);
	}

	@Override
	public void close() throws IOException {
		socket.close();
	}
}
