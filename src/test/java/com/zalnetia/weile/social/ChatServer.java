package com.zalnetia.weile.social;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The chat server of the tests: Debian's prosody, started once per test run on 127.0.0.1 with a
 * configuration written to a temporary directory (c2s on a free port, in-band registration open,
 * plain authentication allowed without TLS on loopback, a multi-user-chat component for the
 * discussion groups, offline storage for messages to members who are away).
 */
public final class ChatServer {

	public static final String HOST = "127.0.0.1";
	public static final String DOMAIN = "weile";

	private static ChatServer instance;

	private final File dir;
	private final int port;
	private Process process;

	private ChatServer() throws IOException {
		dir = java.nio.file.Files.createTempDirectory("prosody").toFile();
		new File(dir, "data").mkdirs();
		ServerSocket probe = new ServerSocket(0);
		port = probe.getLocalPort();
		probe.close();
		Writer w = new FileWriter(new File(dir, "prosody.cfg.lua"));
		w.write("run_as_root = true\n"
				+ "daemonize = false\n"
				+ "pidfile = \"" + dir + "/prosody.pid\"\n"
				+ "data_path = \"" + dir + "/data\"\n"
				+ "certificates = \"" + dir + "\"\n"
				+ "log = { info = \"" + dir + "/prosody.log\"; error = \"" + dir + "/prosody.err\" }\n"
				+ "modules_enabled = { \"roster\"; \"saslauth\"; \"disco\"; \"private\"; \"vcard\"; \"offline\";"
				+ " \"register\"; \"ping\" }\n"
				+ "modules_disabled = { \"s2s\" }\n"
				+ "c2s_ports = { " + port + " }\n"
				+ "c2s_interfaces = { \"" + HOST + "\" }\n"
				+ "s2s_ports = { }\n"
				+ "c2s_direct_tls_ports = { }\n"
				+ "legacy_ssl_ports = { }\n"
				+ "allow_registration = true\n"
				+ "min_seconds_between_registrations = 0\n"
				+ "registration_throttle_max = 1000\n"
				+ "c2s_require_encryption = false\n"
				+ "allow_unencrypted_plain_auth = true\n"
				+ "authentication = \"internal_plain\"\n"
				+ "storage = \"internal\"\n"
				+ "VirtualHost \"" + DOMAIN + "\"\n"
				+ "Component \"conference." + DOMAIN + "\" \"muc\"\n"
				+ "    muc_room_locking = false\n"
				+ "    restrict_room_creation = false\n");
		w.close();
	}

	/** The running server, started on first use; fails the test run when prosody cannot start. */
	public static synchronized ChatServer get() {
		if (instance == null) {
			try {
				instance = new ChatServer();
				instance.start();
				final ChatServer server = instance;
				Runtime.getRuntime().addShutdownHook(new Thread() {
					@Override
					public void run() {
						server.stop();
					}
				});
			} catch (IOException e) {
				throw new IllegalStateException("prosody cannot be started (apt-get install prosody)", e);
			}
		}
		return instance;
	}

	public int port() {
		return port;
	}

	/** Starts prosody and waits until it takes connections. */
	public synchronized void start() throws IOException {
		if (process != null && process.isAlive()) {
			return;
		}
		process = new ProcessBuilder("prosody", "--config", new File(dir, "prosody.cfg.lua").getPath())
				.redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			try {
				new Socket(HOST, port).close();
				return;
			} catch (IOException notYet) {
				if (!process.isAlive()) {
					break;
				}
				sleep(100);
			}
		}
		throw new IOException("prosody did not start, see " + dir);
	}

	/** Stops prosody (the clients lose their connection, as on a network loss). */
	public synchronized void stop() {
		if (process != null) {
			process.destroy();
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			process = null;
		}
	}

	/** Holds prosody still (true) or lets it go on (false), as a network that stops answering for a while. */
	public synchronized void hold(boolean still) throws IOException, InterruptedException {
		new ProcessBuilder("kill", still ? "-STOP" : "-CONT", String.valueOf(process.pid())).start().waitFor();
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
