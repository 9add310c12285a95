// Stand-in for the LED controller card ("screen") the app drives, a plain program that lets the
// app's code run; not a rebuilt card. From ADDRESS it announces its name by UDP to the phone
// (ports 50222, 50000 and 50333, every second), takes the app's frames on TCP 50001 (play/control),
// 50101 (wireless upgrade order), 50003 (wired upgrade order, factory reset) and 50008 (the older
// client socket), serves FTP on 21
// (user ftpuser, any password) over its folder and HTTP on 80 (/led/add.php and the /dalvofen5.2/
// pages: link check, default Wi-Fi name, restart, system info, and the server box's system info and
// time file). It keeps what the app sets (brightness, colour, offset, power, black screen, clock,
// publishes, ...) and answers from that. An upgrade order applies the package in /version (its
// version.txt becomes the card's version); the reports in /config (version.txt, curr_sign.txt,
// cloudtest.txt, time.txt, con_diary.txt) are written afresh from its state whenever the app lists or
// fetches files.
// Run by main, a new FOLDER gets a copy of stubs/standin/card (a demo project in /rec_bmp, a network
// log in /config), and each frame and HTTP request is printed with the card's state after it.
// A card whose name holds "server:" is a server box: it also answers the OptScreen pages from the
// files in its /rec_bmp and the push it was asked to start (5th argument "busy", or busy(true): it
// reports itself in use).
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ConnectionConfigFactory;
import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.ftplet.Authentication;
import org.apache.ftpserver.ftplet.AuthenticationFailedException;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.User;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.DateTimeException;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.stream.Stream;

public class Card {

	static final int PLAY_PORT = 50001, UPGRADE_PORT = 50101, ANNOUNCE_PORT = 50222,
			ANNOUNCE_UPGRADE_PORT = 50000, WIRED_PORT = 50003, ANNOUNCE_WIRED_PORT = 50333, FTP_PORT = 21,
			HTTP_PORT = 80;
	static final String[] DIRS = { "rec_bmp", "manager_xmls", "config", "version", "version_back", "sub" };
	static final String BACKGROUND = "warty-final-ubuntu.png";
	static final String DEFAULT_RESOLUTION = "1920*1080";
	/** The client socket of an older version (ClientSocketService) connects here; nothing is sent on it. */
	static final int LEGACY_PORT = 50008;
	/** A link check (card_dealwith.php Type 13) takes this long before Checke.php reports it. */
	static final long CHECK_MS = 2000;
	/** The server box's storage and memory, in MB. */
	static final int STORAGE_MB = 4096, MEMORY_MB = 512;

	private final String address;
	private final String phone;
	private final File folder;
	private static volatile boolean verbose;
	private volatile boolean running = true;
	private final List<String> commands = new CopyOnWriteArrayList<String>();
	private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
	private final List<ServerSocket> servers = new ArrayList<ServerSocket>();
	private DatagramSocket udp;
	private FtpServer ftp;
	private AnyPassword ftpUsers;
	private HttpServer http;

	private String name;
	private String version = "v5.1.9";
	private int brightness = 255, red = 255, green = 255, blue = 255, offsetX, offsetY;
	private boolean powerOn = true, black;
	private String darkTimes;
	private Duration clockOffset = Duration.ZERO;
	private int restarts, clears, resets, publishes, upgrades, selfTests, syncSteps;
	private String lastPublish;
	private List<String> published = List.of();
	private List<String> playlist = List.of();
	private String playName;
	private String playState = "stop";
	private int playIndex;
	private String resolution = DEFAULT_RESOLUTION;
	private int identified;
	private int syncScreens;
	private List<String> syncIps = List.of();
	private String background;
	private String upgradeFile;
	private String wifiName;
	private final List<String> starts = new ArrayList<String>(List.of(stamp()));
	/** USB port, HW version, resolution, cut direction, data rotate, mirror, redundant, mask idle ports, auto size. */
	private final byte[] sendCard = { 1, 1, 0, 0, 0, 0, 0, 0, 1 };
	private byte[] screenSet;
	/** Receiving units reached on the U1 and U6 outputs; linkFault != null makes a link check fail. */
	private int unit1 = 3, unit6 = 2;
	private String linkFault;
	/** Start of the last link check (System.currentTimeMillis), 0 = none; units applied by Type 22, -1 = none. */
	private long checkStarted;
	private int appliedUnit1 = -1, appliedUnit6 = -1;
	/** Default Wi-Fi name: this prefix (SetDefWifiName.php Type 1 or 2) and the serial's last 6 characters. */
	private String wifiPrefix = "Cloud_Sign_";
	/** The server box's interval time in seconds (modifyTimeFile.php). */
	private int intervalTime = 86400;
	/** The server box's push (StartUploadMaterial.php): each screen's state, and the ViewProgress polls answered since. */
	private final Map<String, String> pushState = new LinkedHashMap<String, String>();
	private int pushPolls;
	private boolean busy;

	private Card(String address, String name, File folder, String phone) {
		this.address = address;
		this.name = name;
		this.folder = folder;
		this.phone = phone;
	}

	/** main: a new folder gets a copy of stubs/standin/card (a demo project, a network log); each frame and HTTP request is printed. */
	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: standin.Card ADDRESS NAME [FOLDER [PHONE [busy]]]");
			System.exit(2);
		}
		String phone = args.length > 3 ? args[3] : System.getProperty("standin.phone", "127.0.0.1");
		File folder = args.length > 2 ? new File(args[2]) : Files.createTempDirectory("card-").toFile();
		if (!new File(folder, "rec_bmp").isDirectory()) {
			Path seed = new File(System.getProperty("card.seed", "stubs/standin/card")).toPath();
			try (Stream<Path> all = Files.walk(seed)) {
				for (Path p : (Iterable<Path>) all::iterator) {
					Path to = folder.toPath().resolve(seed.relativize(p).toString());
					if (Files.isDirectory(p)) {
						Files.createDirectories(to);
					} else {
						Files.copy(p, to);
					}
				}
			}
		}
		verbose = true;
		start(args[0], args[1], folder, phone).busy(args.length > 4 && args[4].equals("busy"));
		Thread.currentThread().join();
	}

	/** Starts a card on address; folder null = a new temp dir; announces to 127.0.0.1 (or -Dstandin.phone). */
	public static Card start(String address, String name, File folder) throws IOException {
		return start(address, name, folder, System.getProperty("standin.phone", "127.0.0.1"));
	}

	public static Card start(String address, String name, File folder, String phone) throws IOException {
		if (folder == null) {
			folder = Files.createTempDirectory("card-").toFile();
		}
		for (String d : DIRS) {
			new File(folder, d).mkdirs();
		}
		Card c = new Card(address, name, folder, phone);
		try {
			c.listen(PLAY_PORT);
			c.listen(UPGRADE_PORT);
			c.listen(WIRED_PORT);
			c.listen(LEGACY_PORT);
			c.startFtp();
			c.startHttp();
			c.udp = new DatagramSocket(new InetSocketAddress(address, 0));
		} catch (IOException | FtpException e) {
			c.stop();
			throw e instanceof IOException ? (IOException) e : new IOException(e);
		}
		daemon(c::announce, "card-announce-" + address);
		System.out.println("card \"" + name + "\" on " + address + " (tcp 50001/50101/50003/50008, ftp 21, http 80), folder "
				+ folder + ", announcing to " + phone);
		return c;
	}

	public void stop() {
		running = false;
		for (ServerSocket s : servers) {
			close(s);
		}
		for (Socket s : sockets) {
			close(s);
		}
		if (udp != null) {
			udp.close();
		}
		if (ftp != null) {
			ftp.stop();
		}
		if (http != null) {
			http.stop(0);
		}
	}

	// ---- discovery ----

	private void announce() {
		while (running) {
			try {
				byte[] b = name().getBytes(StandardCharsets.UTF_8);
				InetAddress to = InetAddress.getByName(phone);
				udp.send(new DatagramPacket(b, b.length, to, ANNOUNCE_PORT));
				udp.send(new DatagramPacket(b, b.length, to, ANNOUNCE_UPGRADE_PORT));
				udp.send(new DatagramPacket(b, b.length, to, ANNOUNCE_WIRED_PORT));
			} catch (IOException e) {
				// nobody listening yet: try again next round
			}
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	// ---- TCP ----

	private void listen(int port) throws IOException {
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		ss.bind(new InetSocketAddress(address, port), 50);
		servers.add(ss);
		daemon(() -> {
			while (running) {
				try {
					Socket s = ss.accept();
					sockets.add(s);
					daemon(() -> serve(s, port), "card-conn-" + address + ":" + port);
				} catch (IOException e) {
					return;
				}
			}
		}, "card-accept-" + address + ":" + port);
	}

	/** Reads frames off one connection and answers each on it (one write, after a short pause). */
	private void serve(Socket s, int port) {
		try (s) {
			s.setTcpNoDelay(true);
			InputStream in = s.getInputStream();
			OutputStream out = s.getOutputStream();
			byte[] buf = new byte[0];
			byte[] tmp = new byte[4096];
			boolean after1D = false;
			int n;
			while ((n = in.read(tmp)) != -1) {
				buf = Arrays.copyOf(buf, buf.length + n);
				System.arraycopy(tmp, 0, buf, buf.length - n, n);
				int p = 0;
				while (p < buf.length) {
					int len = frameLength(buf, p);
					if (len == 0 || (len < 0 && buf.length - p > 2100)) {
						p++;
						continue;
					}
					if (len < 0 || p + len > buf.length) {
						break;
					}
					byte[] f = Arrays.copyOfRange(buf, p, p + len);
					p += len;
					commands.add(hex(f));
					byte[] reply = port == UPGRADE_PORT || port == WIRED_PORT && f[1] == 0x1E ? upgradeOrder(f)
							: handle(f, after1D);
					log(hex(f) + (reply == null ? "" : " -> " + hex(reply)));
					after1D = f[0] == 0x7D && f[1] == 0x1D && isOver(f);
					if (reply != null) {
						Thread.sleep(20);
						out.write(reply);
						out.flush();
					}
				}
				buf = Arrays.copyOfRange(buf, p, buf.length);
			}
		} catch (IOException | InterruptedException e) {
			// connection gone
		} finally {
			sockets.remove(s);
		}
	}

	/**
	 * Length of the frame starting at p: 0 = no frame starts here, -1 = not complete yet. Most
	 * 7D frames carry their total length (LE16) at [n-3]; the ones that don't have fixed sizes.
	 */
	static int frameLength(byte[] b, int p) {
		int avail = b.length - p;
		if ((b[p] & 0xFF) == 0xAA) {
			return 8;
		}
		if (b[p] != 0x7D) {
			return 0;
		}
		if (avail < 2) {
			return -1;
		}
		switch (b[p + 1] & 0xFF) {
		case 0x01:
			return 8; // video info: 7D 01 02 idL idH 08 00 CS
		case 0x13:
			return 13; // set brightness: the length byte is overwritten by data
		case 0x17:
		case 0x19:
			return 6; // start order: 7D xx 03 07 00 CS (says 7, is 6)
		case 0x26:
			return 8; // set time: no length field
		case 0x18:
			// sync: 7D 18 00 N, N-1 follower IPs of 4 bytes, 06 00 CS
			return avail < 4 ? -1 : 4 + 4 * Math.max(0, (b[p + 3] & 0xFF) - 1) + 3;
		default:
			for (int n = 5; n <= avail; n++) {
				if (((b[p + n - 3] & 0xFF) | (b[p + n - 2] & 0xFF) << 8) == n) {
					return n;
				}
			}
			return -1;
		}
	}

	/** An "over" frame of a publish command (7D 1D|1E|2C 03 <socket> 07 00 CS), not an info/data frame. */
	private static boolean isOver(byte[] f) {
		return f.length == 7 && f[3] != 0x00 && f[3] != 0x01;
	}

	/**
	 * The upgrade order: 7D 1D 03 07 07 00 00 on 50101 (wireless), 7D 1E … on 50003 (wired), no checksum.
	 * The package in /version is applied: the version.txt inside it becomes the card's version.
	 */
	private synchronized byte[] upgradeOrder(byte[] f) {
		if (f[0] == 0x7D && (f[1] == 0x1D || f[1] == 0x1E)) {
			upgrades++;
			List<String> files = files("version", false);
			upgradeFile = files.isEmpty() ? null : files.get(0);
			String v = upgradeFile == null ? null : packageVersion(new File(folder, "version/" + upgradeFile));
			if (v != null) {
				version = v;
			}
			return status(f[1], v == null ? 3 : 0);
		}
		return status(f[1], 0xFF);
	}

	/** version.txt of a zip package, trimmed; null when the file is no such package. */
	private static String packageVersion(File zip) {
		try (ZipFile z = new ZipFile(zip)) {
			ZipEntry e = z.getEntry("version.txt");
			return e == null ? null : new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8).trim();
		} catch (IOException e) {
			return null;
		}
	}

	/** One frame on 50001; returns the reply, or null when none is due. */
	private synchronized byte[] handle(byte[] f, boolean after1D) {
		if ((f[0] & 0xFF) == 0xAA) {
			// AA 55 02 …: read send-card settings; AA 55 03 …: set connected screens
			if (f[2] == 0x03) {
				screenSet = Arrays.copyOfRange(f, 3, 7);
			}
			byte[] r = new byte[13];
			r[0] = (byte) 0xAA;
			r[1] = 0x55;
			r[2] = f[2];
			System.arraycopy(sendCard, 0, r, 3, 9);
			return checksum(r);
		}
		int cmd = f[1] & 0xFF;
		switch (cmd) {
		case 0x00: {
			int n = files("rec_bmp", false).size();
			return frame(cmd, 0, n, n >> 8);
		}
		case 0x01: {
			int id = (f[3] & 0xFF) | (f[4] & 0xFF) << 8;
			List<String> v = files("rec_bmp", false);
			if (id >= v.size()) {
				return status(cmd, 3);
			}
			String info = id + "?" + v.get(id) + "?1?" + new File(folder, "rec_bmp/" + v.get(id)).length();
			return frame(cmd, concat(new byte[] { 0, (byte) id, (byte) (id >> 8) }, utf8(info)));
		}
		case 0x12:
			return frame(cmd, 0, brightness, red, green, blue, offsetX, offsetX >> 8, offsetY, offsetY >> 8);
		case 0x13:
			brightness = f[3] & 0xFF;
			red = f[4] & 0xFF;
			green = f[5] & 0xFF;
			blue = f[6] & 0xFF;
			offsetX = (f[7] & 0xFF) | (f[8] & 0xFF) << 8;
			offsetY = (f[9] & 0xFF) | (f[10] & 0xFF) << 8;
			return status(cmd, 0);
		case 0x14:
			return frame(cmd, concat(new byte[] { 0 }, utf8(resolution + "?" + resolution)));
		case 0x16:
			powerOn = false;
			return status(cmd, 0);
		case 0x17: {
			boolean ok = new File(folder, BACKGROUND).isFile();
			if (ok) {
				background = BACKGROUND;
			}
			return status(cmd, ok ? 0 : 3);
		}
		case 0x18: {
			syncScreens = f[3] & 0xFF;
			List<String> ips = new ArrayList<String>();
			for (int i = 4; i + 4 <= f.length - 3; i += 4) {
				ips.add((f[i] & 0xFF) + "." + (f[i + 1] & 0xFF) + "." + (f[i + 2] & 0xFF) + "." + (f[i + 3] & 0xFF));
			}
			syncIps = List.copyOf(ips);
			return status(cmd, 0);
		}
		case 0x19: {
			String n = read("config/vlc.txt");
			if (n != null && !n.trim().isEmpty()) {
				name = n.trim();
			}
			return status(cmd, n == null ? 3 : 0);
		}
		case 0x1C:
			clears++;
			playlist = List.of();
			playState = "stop";
			playIndex = 0;
			return status(cmd, 0);
		case 0x1D:
		case 0x1E:
		case 0x2C:
			if (!isOver(f)) {
				return status(cmd, 0); // info/data frames of the old TCP upload (never sent)
			}
			if (cmd == 0x1D) {
				return null; // first of the group pair: the one reply goes to the 2C frame after it
			}
			publishes++;
			if (cmd == 0x1E) {
				lastPublish = "materials";
				published = files("rec_bmp", true);
				return status(cmd, 0);
			}
			lastPublish = after1D ? "group" : "play";
			String xml = read("manager_xmls/playlist.xml");
			if (xml == null) {
				return status(cmd, 3);
			}
			playlist = tags(xml, "filepath");
			List<String> pn = tags(xml, "playlistname");
			playName = pn.isEmpty() ? playName : pn.get(0);
			playState = "play";
			playIndex = 0;
			return status(cmd, 0);
		case 0x20:
			restarts++;
			starts.add(stamp());
			powerOn = true;
			return status(cmd, 0);
		case 0x21:
			selfTests++;
			return status(cmd, 0);
		case 0x22:
			write("config/test.txt", "test.xml: " + size("test.xml")
					+ ", version/led_net.zip: " + size("version/led_net.zip"));
			return status(cmd, 0);
		case 0x23:
			black = true;
			return status(cmd, 0);
		case 0x24:
			black = false;
			return status(cmd, 0);
		case 0x25: {
			LocalDateTime t = clock();
			return frame(cmd, t.getYear() - 1900, t.getMonthValue(), t.getDayOfMonth(), t.getHour(), t.getMinute(),
					t.getSecond());
		}
		case 0x26:
			try {
				// the seconds byte is overwritten by the checksum: the card takes :00
				LocalDateTime t = LocalDateTime.of(1900 + (f[2] & 0xFF), f[3], f[4], f[5], f[6], 0);
				clockOffset = Duration.between(LocalDateTime.now(), t);
				return status(cmd, 0);
			} catch (DateTimeException e) {
				return status(cmd, 1);
			}
		case 0x27: {
			String d = read("config/set_dark.txt");
			if (d == null || !d.trim().matches("\\d\\d:\\d\\d:\\d\\d:\\d\\d")) {
				return status(cmd, 3);
			}
			darkTimes = d.trim().equals("00:00:00:00") ? null : d.trim();
			return status(cmd, 0);
		}
		case 0x30:
			playName = new String(f, 3, f.length - 6, StandardCharsets.UTF_8);
			return status(cmd, 0);
		case 0x31:
			return frame(cmd, concat(new byte[] { 0 }, utf8(playName == null ? "" : playName)));
		case 0x32:
		case 0x33:
			if (!playlist.isEmpty()) {
				playIndex = Math.floorMod(playIndex + (cmd == 0x33 ? 1 : -1), playlist.size());
			}
			return status(cmd, 0);
		case 0x34:
			playState = "play";
			return status(cmd, 0);
		case 0x35:
			playState = "pause";
			return status(cmd, 0);
		case 0x36:
			// send-card query (SendCardActivity): [2..10] = the send card's settings
			return frame(cmd, sendCard);
		case 0x4C:
			syncSteps++;
			return status(cmd, 0);
		case 0xA1: case 0xA2: case 0xA3: case 0xA4: case 0xA5: case 0xA6:
			identified = cmd - 0xA0;
			return status(cmd, 0);
		case 0xA7:
			resolution = "192*640";
			return status(cmd, 0);
		case 0xA8:
			resolution = "768*160";
			return status(cmd, 0);
		case 0xA9:
			resolution = "160*640";
			return status(cmd, 0);
		case 0xB1:
			resolution = DEFAULT_RESOLUTION;
			return status(cmd, 0);
		case 0xD1:
			resets++;
			return status(cmd, 0);
		case 0xFE:
			return frame(cmd, concat(new byte[] { 0 }, utf8(version)));
		case 0xFF:
			return status(cmd, 0);
		default:
			return status(cmd, 0xFF);
		}
	}

	// ---- reply frames: 7E cmd body lenL lenH CS ----

	static byte[] status(int cmd, int status) {
		return frame(cmd, status);
	}

	static byte[] frame(int cmd, int... body) {
		byte[] b = new byte[body.length];
		for (int i = 0; i < body.length; i++) {
			b[i] = (byte) body[i];
		}
		return frame(cmd, b);
	}

	static byte[] frame(int cmd, byte[] body) {
		int n = body.length + 5;
		byte[] r = new byte[n];
		r[0] = 0x7E;
		r[1] = (byte) cmd;
		System.arraycopy(body, 0, r, 2, body.length);
		r[n - 3] = (byte) n;
		r[n - 2] = (byte) (n >> 8);
		return checksum(r);
	}

	/** Last byte = −(sum of the others) mod 256, as the app's ByteArrayUtil.setCheckSum. */
	static byte[] checksum(byte[] r) {
		int sum = 0;
		for (int i = 0; i < r.length - 1; i++) {
			sum += r[i];
		}
		r[r.length - 1] = (byte) -sum;
		return r;
	}

	// ---- FTP ----

	private void startFtp() throws FtpException {
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress(address);
		lf.setPort(FTP_PORT);
		// data ports above Linux's ephemeral range: a closed one waits in TIME_WAIT and must not
		// hold 50001 or 50101 of the next card on this address
		DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
		dc.setPassivePorts("61000-61999");
		lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
		sf.addListener("default", lf.createListener());
		ConnectionConfigFactory cc = new ConnectionConfigFactory();
		cc.setMaxLogins(100);
		cc.setAnonymousLoginEnabled(false);
		sf.setConnectionConfig(cc.createConnectionConfig());
		sf.setUserManager(ftpUsers = new AnyPassword(folder));
		sf.setFtplets(new HashMap<String, Ftplet>(Map.of("reports", new DefaultFtplet() {
			@Override
			public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
				if (List.of("LIST", "NLST", "MLSD", "RETR").contains(request.getCommand().toUpperCase())) {
					reports();
				}
				return super.beforeCommand(session, request);
			}
		})));
		ftp = sf.createServer();
		ftp.start();
	}

	/** User ftpuser with any password, home = the card's folder, may write. */
	static class AnyPassword implements UserManager {
		private final BaseUser user = new BaseUser();

		AnyPassword(File home) {
			user.setName("ftpuser");
			user.setHomeDirectory(home.getAbsolutePath());
			limit(0);
		}

		/** Uploads to the card at most bytesPerSecond from the next login on (0: no limit). */
		void limit(int bytesPerSecond) {
			user.setAuthorities(List.of(new WritePermission(), new ConcurrentLoginPermission(0, 0),
					new TransferRatePermission(0, bytesPerSecond)));
		}

		public User authenticate(Authentication a) throws AuthenticationFailedException {
			if (a instanceof UsernamePasswordAuthentication
					&& user.getName().equals(((UsernamePasswordAuthentication) a).getUsername())) {
				return user;
			}
			throw new AuthenticationFailedException("only ftpuser");
		}

		public User getUserByName(String n) {
			return user.getName().equals(n) ? user : null;
		}

		public String[] getAllUserNames() {
			return new String[] { user.getName() };
		}

		public boolean doesExist(String n) {
			return user.getName().equals(n);
		}

		public void delete(String n) {
		}

		public void save(User u) {
		}

		public String getAdminName() {
			return "admin";
		}

		public boolean isAdmin(String n) {
			return false;
		}
	}

	// ---- HTTP ----

	private void startHttp() throws IOException {
		http = HttpServer.create(new InetSocketAddress(address, HTTP_PORT), 0);
		http.createContext("/led/add.php", this::addPhp);
		http.createContext("/dalvofen5.2/xwpp/card_dealwith.php", ex -> page(ex, this::dealWith));
		http.createContext("/dalvofen5.2/xwpp/Checke.php", ex -> page(ex, p -> checkState()));
		http.createContext("/dalvofen5.2/DefWifiName/SetDefWifiName.php", ex -> page(ex, this::setDefWifiName));
		http.createContext("/dalvofen5.2/ReStart/restart.php", ex -> page(ex, this::restartPhp));
		http.createContext("/dalvofen5.2/GetSysInfo/GetSysInfo.php", ex -> page(ex, p -> sysInfo()));
		http.createContext("/dalvofen5.2/ZServerManage/SysInfo/SeeSysInfo.php", ex -> page(ex, p -> serverInfo()));
		http.createContext("/dalvofen5.2/ZServerManage/modifyConfigFile/modifyTimeFile.php", ex -> page(ex, this::modifyTime));
		if (name.contains("server:")) {
			http.createContext("/dalvofen5.2/OptScreen/CheckeFile.php", ex -> page(ex, this::checkFiles));
			http.createContext("/dalvofen5.2/OptScreen/CheckeUserOpt.php", ex -> page(ex, p -> json("Stat", busy ? "1" : "0")));
			http.createContext("/dalvofen5.2/OptScreen/StartUploadMaterial.php", ex -> page(ex, this::startPush));
			http.createContext("/dalvofen5.2/OptScreen/ViewProgress.php", ex -> page(ex, p -> progress()));
			http.createContext("/dalvofen5.2/OptScreen/GetTotalProgress.php", this::totalProgress);
		}
		http.start();
	}

	/** One JSON page: GET or POST parameters in, the answer as JSON out (null = 400, bad request). */
	private void page(HttpExchange ex, java.util.function.Function<Map<String, String>, Object> answer) throws IOException {
		Map<String, String> p = params(ex);
		String request = "HTTP " + ex.getRequestMethod() + " " + ex.getRequestURI() + (p.isEmpty() ? "" : " " + p);
		Object a;
		synchronized (this) {
			commands.add(request);
			a = answer.apply(p);
		}
		String json = a == null ? "" : new Gson().toJson(a);
		int code = a == null ? 400 : 200;
		byte[] b = utf8(json);
		log(request + " -> " + code + " " + json);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	private static Map<String, Object> json(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	/** card_dealwith.php: Type 13 starts a link check, Type 22 applies the units the last check found. */
	private Object dealWith(Map<String, String> p) {
		String type = String.valueOf(p.get("Type"));
		boolean checking = checkStarted != 0 && System.currentTimeMillis() - checkStarted < CHECK_MS;
		if (type.equals("13")) {
			if (checking) {
				return json("Result", "fail", "Reason", "a link check is running");
			}
			checkStarted = System.currentTimeMillis();
			return json("Result", "ok");
		}
		if (type.equals("22")) {
			if (checkStarted == 0 || checking || linkFault != null) {
				return json("Result", "fail", "Reason", "no finished link check to apply");
			}
			appliedUnit1 = unit1;
			appliedUnit6 = unit6;
			return json("Result", "ok");
		}
		return json("Result", "fail", "Reason", "unknown Type " + type);
	}

	/** Checke.php: Stat "0" while the check runs, then "1" with the result in Info (CheckLinkJson/CheckLinkBean). */
	private Object checkState() {
		if (checkStarted == 0) {
			return json("Stat", "1");
		}
		if (System.currentTimeMillis() - checkStarted < CHECK_MS) {
			return json("Stat", "0");
		}
		return json("Stat", "1", "Info", linkFault != null ? json("Result", "fail", "Reason", linkFault)
				: json("Result", "ok", "Unit1", String.valueOf(unit1), "Unit6", String.valueOf(unit6)));
	}

	/** SetDefWifiName.php: Type 1 = "Cloud_Sign_", 2 = "ADxSCAPE"; answers the name's part after the prefix. */
	private Object setDefWifiName(Map<String, String> p) {
		String type = String.valueOf(p.get("Type"));
		if (!type.equals("1") && !type.equals("2")) {
			return json("WifiName", "fail");
		}
		wifiPrefix = type.equals("1") ? "Cloud_Sign_" : "ADxSCAPE";
		return json("WifiName", wifiSuffix());
	}

	private Object restartPhp(Map<String, String> p) {
		restarts++;
		powerOn = true;
		return json("Result", "ok");
	}

	/** GetSysInfo.php, in HardwardInfo's keys. */
	private Object sysInfo() {
		String playlist = read("manager_xmls/playlist.xml");
		return json("Version", version, "SerialNumber", serial(), "DefWifiName", wifiPrefix + wifiSuffix(),
				"CurWifiName", wifiPrefix + (wifiName != null ? wifiName : wifiSuffix()),
				"led_playMd5", playlist == null ? "" : md5(playlist));
	}

	/** SeeSysInfo.php of the server box, in ServerDetail's keys (sizes in MB). */
	private Object serverInfo() {
		long used = 0;
		for (String d : DIRS) {
			for (String f : files(d, true)) {
				used += new File(folder, d + "/" + f).length();
			}
		}
		int usedMb = (int) ((used + (1 << 20) - 1) >> 20);
		return json("Name", name, "Stat", "1", "Total", String.valueOf(STORAGE_MB), "Used", String.valueOf(usedMb),
				"Free", String.valueOf(STORAGE_MB - usedMb), "Percent", usedMb * 100 / STORAGE_MB + "%",
				"ToalMem", String.valueOf(MEMORY_MB), "UserMem", String.valueOf(MEMORY_MB / 4),
				"IntervalTime", String.valueOf(intervalTime));
	}

	/** modifyTimeFile.php: Type = the interval in seconds. */
	private Object modifyTime(Map<String, String> p) {
		try {
			int t = Integer.parseInt(String.valueOf(p.get("Type")));
			if (t <= 0) {
				return null;
			}
			intervalTime = t;
			return json("stat", "ok");
		} catch (NumberFormatException e) {
			return null;
		}
	}

	// ---- server box ----

	/** A screen's push takes this many ViewProgress polls ("2", pushing) before it is reported done ("1"). */
	static final int PUSH_POLLS = 2;

	/** CheckeFile.php: FileList = names joined by "|"; "ok" when /rec_bmp holds none, else "fail" and those it holds. */
	private Object checkFiles(Map<String, String> p) {
		List<String> held = new ArrayList<String>();
		for (String f : split(p.get("FileList"))) {
			if (files("rec_bmp", true).contains(f)) {
				held.add(f);
			}
		}
		return held.isEmpty() ? json("Stat", "ok") : json("Stat", "fail", "FileList", held);
	}

	/** StartUploadMaterial.php: IPList, FileList, sXmlList joined by "|"; "fail" with the files /rec_bmp lacks. */
	private Object startPush(Map<String, String> p) {
		List<String> lacking = split(p.get("FileList"));
		lacking.addAll(split(p.get("sXmlList")));
		lacking.removeAll(files("rec_bmp", true));
		List<String> ips = split(p.get("IPList"));
		if (busy || ips.isEmpty() || !lacking.isEmpty()) {
			return json("Stat", busy ? "busy" : "fail", "FileList", lacking);
		}
		pushState.clear();
		for (String ip : ips) {
			pushState.put(ip, "waiting");
		}
		pushPolls = 0;
		return json("Stat", "ok");
	}

	/**
	 * ViewProgress.php: one screen a poll, in IPList order: "2" (pushing) for PUSH_POLLS polls, then
	 * "1" (done) or "0" (its FTP port does not answer); "3" once every screen is through.
	 */
	private Object progress() {
		List<String> ips = new ArrayList<String>(pushState.keySet());
		int k = pushPolls++, i = k / (PUSH_POLLS + 1);
		if (i >= ips.size()) {
			return json("Stat", "3");
		}
		String ip = ips.get(i);
		boolean pushing = k % (PUSH_POLLS + 1) < PUSH_POLLS, done = !pushing && reachable(ip);
		pushState.put(ip, pushing ? "pushing" : done ? "done" : "failed");
		return json("Stat", pushing ? "2" : done ? "1" : "0", "IP", ip);
	}

	/** GetTotalProgress.php: plain text, a line "ip: state" per screen of the push. */
	private void totalProgress(HttpExchange ex) throws IOException {
		StringBuilder sb = new StringBuilder();
		synchronized (this) {
			commands.add("HTTP " + ex.getRequestMethod() + " " + ex.getRequestURI());
			pushState.forEach((ip, state) -> sb.append(sb.length() == 0 ? "" : "\n").append(ip).append(": ").append(state));
		}
		byte[] b = utf8(sb.length() == 0 ? "no push" : sb.toString());
		log("HTTP " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> 200");
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	private static boolean reachable(String ip) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(ip, FTP_PORT), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static List<String> split(String joined) {
		List<String> r = new ArrayList<String>();
		for (String f : joined == null ? new String[0] : joined.split("\\|")) {
			if (!f.isEmpty()) {
				r.add(f);
			}
		}
		return r;
	}

	/** "SN" and the address's bytes in hex, e.g. SN7F000002. */
	private String serial() {
		StringBuilder sb = new StringBuilder("SN");
		for (String part : address.split("\\.")) {
			sb.append(String.format("%02X", Integer.parseInt(part)));
		}
		return sb.toString();
	}

	private String wifiSuffix() {
		String s = serial();
		return s.substring(s.length() - 6);
	}

	private static String md5(String s) {
		try {
			return java.util.HexFormat.of().formatHex(java.security.MessageDigest.getInstance("MD5").digest(utf8(s)));
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** POST example=<new Wi-Fi name> (UpdateWifiNameActivity); the app ignores the body. */
	private void addPhp(HttpExchange ex) throws IOException {
		String w = params(ex).get("example");
		String body;
		int code = 200;
		synchronized (this) {
			if (w != null && !w.isEmpty()) {
				wifiName = w;
			} else {
				code = 400;
			}
			commands.add("HTTP " + ex.getRequestMethod() + " " + ex.getRequestURI());
			body = wifiName == null ? "" : wifiName;
		}
		log("HTTP " + ex.getRequestMethod() + " " + ex.getRequestURI() + " example=" + w + " -> " + code);
		byte[] b = utf8(body);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(code, b.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(b);
		}
	}

	/** Query and form-body parameters, decoded once (as PHP does). */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String part : ((q == null ? "" : q) + "&" + body).split("&")) {
			int i = part.indexOf('=');
			if (i > 0) {
				m.put(URLDecoder.decode(part.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(part.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return m;
	}

	// ---- reports in /config ----

	/**
	 * version.txt (the version), curr_sign.txt (screens linked, as the app last put in /sub/download_url.txt),
	 * cloudtest.txt (temperatures), time.txt (start and restart times), con_diary.txt (the link settings
	 * the app sent: screen count, sending-card and receiving-card files in /config).
	 */
	private synchronized void reports() {
		write("config/version.txt", version + "\n");
		String linked = read("sub/download_url.txt");
		linked = linked == null || linked.trim().isEmpty() ? "1" : linked.trim();
		write("config/curr_sign.txt", linked);
		write("config/cloudtest.txt", "board temperature: 41 C\ncpu temperature: 47 C\n");
		write("config/time.txt", String.join("\n", starts) + "\n");
		StringBuilder d = new StringBuilder("screens linked: " + linked + "\n");
		String send = read("config/read_file4.txt"), receive = read("config/url.txt");
		if (send != null) {
			d.append("sending card: ").append(send.trim()).append("\n");
		}
		if (receive != null) {
			d.append("receiving cards: ").append(receive.trim()).append("\n");
		}
		write("config/con_diary.txt", d.toString());
	}

	private static String stamp() {
		return LocalDateTime.now().withNano(0).toString().replace('T', ' ');
	}

	// ---- helpers ----

	/** Regular files of a sub folder, sorted; withXml false leaves out *.xml (the project files). */
	private List<String> files(String dir, boolean withXml) {
		String[] names = new File(folder, dir).list();
		List<String> r = new ArrayList<String>();
		if (names != null) {
			Arrays.sort(names);
			for (String n : names) {
				if (new File(folder, dir + "/" + n).isFile() && (withXml || !n.toLowerCase().endsWith(".xml"))) {
					r.add(n);
				}
			}
		}
		return List.copyOf(r);
	}

	private String read(String path) {
		try {
			return Files.readString(new File(folder, path).toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return null;
		}
	}

	private void write(String path, String text) {
		try {
			Files.writeString(new File(folder, path).toPath(), text, StandardCharsets.UTF_8);
		} catch (IOException e) {
			// the app tolerates a missing file
		}
	}

	private String size(String path) {
		File f = new File(folder, path);
		return f.isFile() ? f.length() + " bytes" : "missing";
	}

	private static List<String> tags(String xml, String tag) {
		List<String> r = new ArrayList<String>();
		Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
		while (m.find()) {
			r.add(m.group(1).trim());
		}
		return List.copyOf(r);
	}

	private static byte[] utf8(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	/** "7D 1C 03 04 07 00 59": how frames appear in commands(). */
	public static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(sb.length() == 0 ? "" : " ").append(String.format("%02X", x & 0xFF));
		}
		return sb.toString();
	}

	/** main only: what came in, what went out, and the card's state after it. */
	private void log(String what) {
		if (verbose) {
			System.out.println(address + ": " + what + "\n  " + state());
		}
	}

	synchronized String state() {
		return "name=" + name + " brightness=" + brightness + " rgb=" + red + "/" + green + "/" + blue + " xy=" + offsetX
				+ "/" + offsetY + " power=" + (powerOn ? "on" : "off") + " black=" + black + " daily-dark=" + darkTimes
				+ " clock=" + clock() + " restarts=" + restarts + " clears=" + clears + " playlist=" + playlist
				+ " resolution=" + resolution + " background=" + background + " wifi=" + wifiName;
	}

	private static void daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// closing anyway
		}
	}

	// ---- state for tests ----

	/** A slow link: FTP uploads to this card run at most bytesPerSecond (0: no limit). */
	public Card uploadRate(int bytesPerSecond) {
		ftpUsers.limit(bytesPerSecond);
		return this;
	}

	public String address() {
		return address;
	}

	public File folder() {
		return folder;
	}

	/** Every frame received (hex as hex(), both TCP ports) and "HTTP <method> <uri>" lines, in order. */
	public List<String> commands() {
		return List.copyOf(commands);
	}

	public synchronized String name() {
		return name;
	}

	/** The card's software version: v5.1.9, then what an upgrade order applied. */
	public synchronized String version() {
		return version;
	}

	public synchronized int brightness() {
		return brightness;
	}

	public synchronized int red() {
		return red;
	}

	public synchronized int green() {
		return green;
	}

	public synchronized int blue() {
		return blue;
	}

	public synchronized int offsetX() {
		return offsetX;
	}

	public synchronized int offsetY() {
		return offsetY;
	}

	public synchronized boolean powerOn() {
		return powerOn;
	}

	/** Black screen now (7D 23 on, 7D 24 off). */
	public synchronized boolean black() {
		return black;
	}

	/** Daily black-out "HH:MM:HH:MM" (start, end) applied by 7D 27 from /config/set_dark.txt; null = off. */
	public synchronized String darkTimes() {
		return darkTimes;
	}

	/** Whether the screen is dark now: black screen, or the card clock inside the daily black-out. */
	public synchronized boolean dark() {
		if (black || darkTimes == null) {
			return black;
		}
		String[] p = darkTimes.split(":");
		LocalTime from = LocalTime.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
		LocalTime to = LocalTime.of(Integer.parseInt(p[2]), Integer.parseInt(p[3]));
		LocalTime now = clock().toLocalTime();
		return from.isBefore(to) ? !now.isBefore(from) && now.isBefore(to) : !now.isBefore(from) || now.isBefore(to);
	}

	/** The card's clock (set by 7D 26, read by 7D 25). */
	public synchronized LocalDateTime clock() {
		return LocalDateTime.now().plus(clockOffset).withNano(0);
	}

	public synchronized int restarts() {
		return restarts;
	}

	public synchronized int clears() {
		return clears;
	}

	/** Factory resets (7D D1). */
	public synchronized int resets() {
		return resets;
	}

	public synchronized int publishes() {
		return publishes;
	}

	/** "materials" (7D 1E over), "group" (7D 1D + 7D 2C) or "play" (7D 2C alone); null = none yet. */
	public synchronized String lastPublish() {
		return lastPublish;
	}

	/** Files of /rec_bmp at the last materials publish. */
	public synchronized List<String> published() {
		return published;
	}

	/** filepath entries of /manager_xmls/playlist.xml at the last 7D 2C; emptied by 7D 1C. */
	public synchronized List<String> playlist() {
		return playlist;
	}

	public synchronized String playName() {
		return playName;
	}

	/** "play", "pause" or "stop". */
	public synchronized String playState() {
		return playState;
	}

	public synchronized int playIndex() {
		return playIndex;
	}

	/** Resolution/layout: set by the test frames 7D A7/A8/A9, back to the default by 7D B1. */
	public synchronized String resolution() {
		return resolution;
	}

	/** Screen number last asked to identify itself (7D A1..A6), 0 = none. */
	public synchronized int identified() {
		return identified;
	}

	public synchronized int selfTests() {
		return selfTests;
	}

	/** Count of 7D 4C (sync / cancel sync pre-step). */
	public synchronized int syncSteps() {
		return syncSteps;
	}

	/** Screens in the sync plan (7D 18: N) and the follower IPs it named. */
	public synchronized int syncScreens() {
		return syncScreens;
	}

	public synchronized List<String> syncIps() {
		return syncIps;
	}

	/** Background image file applied by 7D 17, null = none. */
	public synchronized String background() {
		return background;
	}

	/** Upgrade orders received on 50101 and the /version file they applied. */
	public synchronized int upgrades() {
		return upgrades;
	}

	public synchronized String upgradeFile() {
		return upgradeFile;
	}

	/** Wi-Fi name set by /led/add.php, null = never set. */
	public synchronized String wifiName() {
		return wifiName;
	}

	/** The send card's settings as answered to 7D 36 at [2..10]. */
	public synchronized byte[] sendCard() {
		return sendCard.clone();
	}

	/** Receiving units the next link check finds on U1 and U6; fault != null makes it fail with that reason. */
	public synchronized void links(int u1, int u6, String fault) {
		unit1 = u1;
		unit6 = u6;
		linkFault = fault;
	}

	/** Units applied by card_dealwith.php Type 22 as {U1, U6}, null = none. */
	public synchronized int[] appliedUnits() {
		return appliedUnit1 < 0 ? null : new int[] { appliedUnit1, appliedUnit6 };
	}

	/** Default Wi-Fi name (prefix set by SetDefWifiName.php, then the serial's last 6 characters). */
	public synchronized String defWifiName() {
		return wifiPrefix + wifiSuffix();
	}

	/** The server box's interval time in seconds, set by modifyTimeFile.php. */
	public synchronized int intervalTime() {
		return intervalTime;
	}

	/** The server box reports itself in use (CheckeUserOpt.php "1") and refuses pushes. */
	public synchronized void busy(boolean b) {
		busy = b;
	}

	/** Screens of the server box's last push (StartUploadMaterial.php IPList) and their states: waiting, pushing, done or failed. */
	public synchronized Map<String, String> pushState() {
		return new LinkedHashMap<String, String>(pushState);
	}

	/** Bytes [3..6] of the last AA 55 03 frame ("set connected screens"), null = none. */
	public synchronized byte[] screenSet() {
		return screenSet == null ? null : screenSet.clone();
	}
}
