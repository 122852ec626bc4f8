/*
 * Serves one FTP control connection: run reads command lines and hands each to execute, which
 * answers a few commands before login and all others only after USER and a successful PASS. Client
 * paths pass through toVirtual, which resolves them against workingDir and stops at "/", and then
 * toFile, which maps them under rootDir. PASV, EPSV and PORT only record how the data connection
 * is to be reached; transfer opens it later through openData. closeData drops that setup after
 * every transfer, so each transfer needs a new PASV, EPSV or PORT.
 */
package com.android.net.server.ftp;

import com.android.net.server.FileServer;
import com.android.util.HashUtils;
import com.android.util.IoUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One FTP client: reads its commands on the control connection and answers them, with the files
 * under ServerSettings.rootDir. The client sees that folder as "/" and never leaves it. Files
 * go over a passive (PASV/EPSV) or active (PORT) data connection, always as bytes.
 */
public class SessionThread extends Thread {

	/**
	 * Milliseconds allowed both for a passive accept and for connecting to a PORT address; if
	 * either runs out, transfer answers 425.
	 */
	private static final int DATA_TIMEOUT = 30000;
	private static final int BUFFER_SIZE = 65536;
	/**
	 * 182 days in milliseconds; listLine shows the time of day for files younger than this and the
	 * year for all others.
	 */
	private static final long HALF_YEAR = 182L * 24 * 60 * 60 * 1000;

	private final Socket socket;
	private final File rootDir;
	private OutputStream out;
	private volatile boolean shouldExit = false;
	/**
	 * Always an absolute path as toVirtual returns it, such as "/Music/Live".
	 */
	private String workingDir = "/";
	private String user = null;
	private boolean loggedIn = false;
	/**
	 * Each PASV, EPSV and PORT begins with closeData, so at most one of pasvSocket and portAddress
	 * is set at a time.
	 */
	private ServerSocket pasvSocket = null;
	private InetSocketAddress portAddress = null;
	private Socket dataSocket = null;
	/**
	 * Set by RNFR, then used and cleared by RNTO.
	 */
	private File renameFrom = null;

	public SessionThread(Socket socket) {
		this.socket = socket;
		// The root is read once, so a later change to ServerSettings affects only new sessions.
		this.rootDir = ServerSettings.rootDir;
	}

	/**
	 * Asks the session to end; close() then ends a blocked read.
	 */
	public void terminate() {
		// Volatile because another thread sets it; the loop in run checks it only before reading
		// the next command.
		shouldExit = true;
	}

	public void close() {
		closeData();
		IoUtils.closeQuietly(socket);
	}

	@Override
	public void run() {
		FileServer.info("Session started with " + socket.getInetAddress());
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = socket.getOutputStream();
			reply("220 FTP server ready");
			String line;
			// The loop ends on the exit flag, on end of stream when the client hangs up, or when
			// execute returns false for QUIT.
			while (!shouldExit && (line = in.readLine()) != null) {
				if (!execute(line))
					break;
			}
		} catch (IOException e) {
			FileServer.debug("Session ended: " + e.getMessage());
		} finally {
			// In finally so both sockets are closed on an IOException too.
			close();
		}
		FileServer.info("Session thread exits");
	}

	/**
	 * Runs one command line; false when the session is to end.
	 */
	private boolean execute(String line) throws IOException {
		int space = line.indexOf(' ');
		// For example "cwd My Music" gives cmd "CWD" and arg "My Music"; the argument keeps its
		// inner spaces.
		String cmd = (space < 0 ? line : line.substring(0, space)).toUpperCase(Locale.US);
		String arg = space < 0 ? "" : line.substring(space + 1);
		// The password is kept out of the log.
		FileServer.debug("Command: " + (cmd.equals("PASS") ? "PASS ***" : line));

		// These commands need no login.
		switch (cmd) {
		case "USER":
			user = arg;
			// A new USER ends any earlier login until PASS succeeds again.
			loggedIn = false;
			reply("331 Password required for " + arg);
			return true;
		case "PASS":
			checkLogin(arg);
			return true;
		case "QUIT":
			reply("221 Goodbye");
			return false;
		case "SYST":
			reply("215 UNIX Type: L8");
			return true;
		case "FEAT":
			// A multi-line reply: it opens with "211-" and ends at the line "211 End".
			reply("211-Features:\r\n EPSV\r\n MDTM\r\n SIZE\r\n UTF8\r\n211 End");
			return true;
		case "OPTS":
			reply(arg.toUpperCase(Locale.US).startsWith("UTF8") ? "200 UTF8 always on" : "501 Option not understood");
			return true;
		case "NOOP":
			reply("200 NOOP ok");
			return true;
		}
		if (!loggedIn) {
			reply("530 Please log in with USER and PASS");
			return true;
		}

		// Computed for every command; an empty argument resolves to the working folder.
		String path = toVirtual(arg);
		File file = toFile(path);
		switch (cmd) {
		case "PWD":
		case "XPWD":
			// Quotes inside the path are doubled, the form a 257 reply uses.
			reply("257 \"" + workingDir.replace("\"", "\"\"") + "\" is current directory");
			break;
		case "CWD":
		case "XCWD":
		case "CDUP":
		case "XCUP":
			// The up commands ignore their argument and go one level up; at "/" they stay at "/".
			if (cmd.endsWith("UP")) {
				path = toVirtual("..");
				file = toFile(path);
			}
			if (file.isDirectory()) {
				workingDir = path;
				reply("250 Directory changed to " + path);
			} else {
				reply("550 No such directory");
			}
			break;
		case "TYPE":
			// Only acknowledged, since data is always sent as raw bytes.
			reply("200 Type set to " + arg);
			break;
		case "PASV":
		case "EPSV":
			closeData();
			InetAddress address = socket.getLocalAddress();
			if (cmd.equals("PASV") && !(address instanceof Inet4Address)) {
				reply("425 PASV needs IPv4, use EPSV");
				break;
			}
			// Port 0 lets the system pick a free port, with a backlog of one, on the local address
			// the client reached.
			pasvSocket = new ServerSocket(0, 1, address);
			pasvSocket.setSoTimeout(DATA_TIMEOUT);
			int port = pasvSocket.getLocalPort();
			if (cmd.equals("EPSV")) {
				reply("229 Entering Extended Passive Mode (|||" + port + "|)");
			} else {
				byte[] a = address.getAddress();
				// The port is sent as high and low byte: port 50000 gives "195,80", because
				// 195*256+80 = 50000.
				reply("227 Entering Passive Mode (" + (a[0] & 0xff) + "," + (a[1] & 0xff) + "," + (a[2] & 0xff) + ","
						+ (a[3] & 0xff) + "," + (port >> 8) + "," + (port & 0xff) + ")");
			}
			break;
		case "PORT":
			closeData();
			String[] n = arg.split(",");
			try {
				portAddress = new InetSocketAddress(InetAddress.getByName(n[0].trim() + "." + n[1].trim() + "." + n[2].trim() + "." + n[3].trim()),
						Integer.parseInt(n[4].trim()) * 256 + Integer.parseInt(n[5].trim()));
				// Only the address the control connection comes from is accepted for active mode.
				if (portAddress.getAddress().equals(socket.getInetAddress())) {
					reply("200 PORT command successful");
				} else {
					portAddress = null;
					reply("501 PORT address must be the client's own");
				}
			} catch (Exception e) {
				reply("501 Bad PORT argument");
			}
			break;
		case "LIST":
		case "NLST":
			// Options such as "-la" are not path names.
			while (arg.startsWith("-")) {
				int end = arg.indexOf(' ');
				arg = end < 0 ? "" : arg.substring(end + 1).trim();
			}
			file = toFile(toVirtual(arg));
			// A folder lists its children and a file lists itself; a missing path, or a folder
			// whose listFiles gives null, is answered with 550.
			File[] files = file.isDirectory() ? file.listFiles() : (file.exists() ? new File[] { file } : null);
			if (files == null) {
				reply("550 No such file or directory");
				break;
			}
			StringBuilder listing = new StringBuilder();
			for (File f : files)
				listing.append(cmd.equals("LIST") ? listLine(f) : f.getName()).append("\r\n");
			// The whole listing is built in memory and then sent as UTF-8.
			transfer(new ByteArrayInputStream(listing.toString().getBytes("UTF-8")), null);
			break;
		case "RETR":
			if (!file.isFile()) {
				reply("550 No such file");
				break;
			}
			transfer(new FileInputStream(file), null);
			break;
		case "STOR":
			OutputStream target;
			try {
				// Opening the stream creates or empties the file before the data connection is
				// made; if that fails, 550 is sent instead of 150.
				target = new FileOutputStream(file);
			} catch (IOException e) {
				reply("550 Can't write " + path);
				break;
			}
			transfer(null, target);
			break;
		case "DELE":
			// Only files can be deleted here; folders go through RMD.
			reply(file.isFile() && file.delete() ? "250 File deleted" : "550 Can't delete " + path);
			break;
		case "MKD":
		case "XMKD":
			reply(file.mkdir() ? "257 \"" + path.replace("\"", "\"\"") + "\" created" : "550 Can't create " + path);
			break;
		case "RMD":
		case "XRMD":
			// The root is never removed; File.delete removes only empty folders.
			reply(!path.equals("/") && file.isDirectory() && file.delete() ? "250 Directory removed" : "550 Can't remove " + path);
			break;
		case "RNFR":
			if (!path.equals("/") && file.exists()) {
				renameFrom = file;
				reply("350 Ready for RNTO");
			} else {
				reply("550 No such file or directory");
			}
			break;
		case "RNTO":
			if (renameFrom == null) {
				reply("503 RNFR first");
				break;
			}
			// The new name is resolved when RNTO arrives, and renameFrom is cleared whether or not
			// the rename works.
			reply(renameFrom.renameTo(file) ? "250 Renamed" : "550 Can't rename to " + path);
			renameFrom = null;
			break;
		case "SIZE":
			reply(file.isFile() ? "213 " + file.length() : "550 No such file");
			break;
		case "MDTM":
			if (file.exists()) {
				SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				// The time is formatted in UTC as yyyyMMddHHmmss.
				reply("213 " + format.format(new Date(file.lastModified())));
			} else {
				reply("550 No such file");
			}
			break;
		default:
			reply("502 Command not implemented");
		}
		return true;
	}

	/**
	 * The password is compared as HashUtils.hash of its bytes, the form the settings store; an
	 * empty password is stored as "". With anonymous on, "anonymous" and "ftp" need none.
	 */
	private void checkLogin(String password) throws IOException {
		if (user == null) {
			reply("503 Login with USER first");
			return;
		}
		// A null stored password is treated like an empty one.
		String stored = ServerSettings.password == null ? "" : ServerSettings.password;
		// An empty password stays "", so it matches only an empty stored password.
		String given = password.length() == 0 ? "" : HashUtils.hash(password.getBytes());
		// With anonymous on, "anonymous" in any case or exactly "ftp" logs in with any password.
		loggedIn = (ServerSettings.anonymous && (user.equalsIgnoreCase("anonymous") || user.equals("ftp")))
				|| (user.equals(ServerSettings.username) && given.equals(stored));
		reply(loggedIn ? "230 Logged in" : "530 Login incorrect");
	}

	/**
	 * The client's path made absolute from the working folder, with "." and ".." resolved; ".."
	 * never leads above "/".
	 */
	private String toVirtual(String path) {
		LinkedList<String> parts = new LinkedList<String>();
		// With workingDir "/a/b", "../c" becomes "/a/b/../c", the parts become [a, c], and the
		// result is "/a/c".
		for (String part : ((path.startsWith("/") ? "" : workingDir + "/") + path).split("/")) {
			if (part.equals("..")) {
				if (!parts.isEmpty())
					parts.removeLast();
			} else if (part.length() > 0 && !part.equals(".")) {
				parts.add(part);
			}
		}
		StringBuilder sb = new StringBuilder();
		for (String part : parts)
			sb.append('/').append(part);
		return sb.length() == 0 ? "/" : sb.toString();
	}

	private File toFile(String virtualPath) {
		// The leading "/" is removed so that the path resolves as a child of rootDir.
		return virtualPath.equals("/") ? rootDir : new File(rootDir, virtualPath.substring(1));
	}

	/**
	 * A line of "ls -l": the time for the last half year, the year before that.
	 */
	private static String listLine(File f) {
		long modified = f.lastModified();
		long age = System.currentTimeMillis() - modified;
		// A future time gives a negative age and so also shows the year.
		SimpleDateFormat format = new SimpleDateFormat(age >= 0 && age < HALF_YEAR ? "MMM dd HH:mm" : "MMM dd  yyyy", Locale.US);
		return (f.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--") + " 1 ftp ftp " + (f.isDirectory() ? 0 : f.length()) + " "
				+ format.format(new Date(modified)) + " " + f.getName();
	}

	/**
	 * Answers 150, opens the data connection and copies source to the client, or (source null)
	 * what the client sends to target; both are closed. Answers 226, or 425/426 on failure.
	 */
	private void transfer(InputStream source, OutputStream target) throws IOException {
		// 150 is sent before the connection is opened, since the client waits for it before it
		// connects.
		reply("150 Opening data connection");
		String result = "226 Transfer complete";
		try {
			Socket data = openData();
			try {
				if (source != null)
					IoUtils.copy(source, data.getOutputStream(), BUFFER_SIZE, null);
				else
					IoUtils.copy(data.getInputStream(), target, BUFFER_SIZE, null);
			} catch (IOException e) {
				// A failure during the copy gives 426, while a failure to connect, caught below,
				// gives 425.
				result = "426 Connection closed; transfer aborted";
			}
		} catch (IOException e) {
			result = "425 Can't open data connection";
		} finally {
			IoUtils.closeQuietly(source);
			IoUtils.closeQuietly(target);
			// The data setup is always dropped here, so the next transfer needs a new PASV, EPSV
			// or PORT.
			closeData();
		}
		reply(result);
	}

	private Socket openData() throws IOException {
		if (pasvSocket != null) {
			// Waits at most DATA_TIMEOUT for the client to connect.
			dataSocket = pasvSocket.accept();
		} else if (portAddress != null) {
			dataSocket = new Socket();
			dataSocket.connect(portAddress, DATA_TIMEOUT);
		} else {
			// The exception makes transfer answer 425.
			throw new IOException("No PASV or PORT given");
		}
		return dataSocket;
	}

	private void closeData() {
		IoUtils.closeQuietly(pasvSocket);
		IoUtils.closeQuietly(dataSocket);
		pasvSocket = null;
		dataSocket = null;
		portAddress = null;
	}

	private void reply(String text) throws IOException {
		FileServer.debug("Reply: " + text);
		// Each reply ends with CRLF and is flushed at once, so the client sees it without delay.
		out.write((text + "\r\n").getBytes("UTF-8"));
		out.flush();
	}
}
