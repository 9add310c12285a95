// Stand-in for the Tenda Wi-Fi router the app sets up (wifi/RouterManager.java), a plain program
// that lets the app's code run; not a rebuilt router. An HTTP server on ADDRESS:80 that takes the
// admin requests the app sends (/goform/...), keeps what they set and serves the DHCP client list.
// Its radio, for the phone's Wi-Fi (the tests' PhoneWifi): every second it beacons its SSID by UDP to
// the phone (127.0.0.1, or -Dstandin.phone, port 50444: "SSID\nADDRESS\n1" secured / "0" open), and
// GET /standin/join?key=KEY stands for the association: 200 with the LAN IP (the phone's gateway)
// when join(KEY) takes the key, else 404.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class Router {

	/** One line of the DHCP client list (host name, address, MAC). */
	public record Lease(String host, String ip, String mac) {
	}

	static final int PORT = 80;
	/** UDP port of the phone where routers beacon. */
	public static final int BEACON_PORT = 50444;
	private static final List<Router> RUNNING = new CopyOnWriteArrayList<Router>();

	private final String factorySsid;
	private final String factoryIp;
	private HttpServer server;
	private String boundIp;
	private volatile boolean running = true;

	private String ssid;
	private String password;
	private String lanIp;
	private String channel;
	private boolean dhcp;
	private String dhcpStart;
	private String dhcpEnd;
	private String dhcpLeaseTime;
	private boolean ipMacBinding;
	private final List<Lease> staticLeases = new ArrayList<Lease>();
	private final List<Lease> clients = new ArrayList<Lease>();
	private String bridgedTo;
	private String bridgedAddress;

	private Router(String ssid, String password, String address) {
		factorySsid = ssid;
		factoryIp = address;
		factoryDefaults();
		this.password = empty(password) ? null : password;
	}

	/** Starts a router with SSID ssid, Wi-Fi password password ("" or null: open) on address:80. */
	public static Router start(String ssid, String password, String address) throws IOException {
		Router r = new Router(ssid, password, address);
		r.server = r.open(address);
		r.boundIp = address;
		RUNNING.add(r);
		Thread t = new Thread(r::beacon, "router-beacon-" + ssid);
		t.setDaemon(true);
		t.start();
		System.out.println("router " + ssid + " on http://" + address + ":" + PORT + "/");
		return r;
	}

	public synchronized void stop() {
		running = false;
		RUNNING.remove(this);
		server.stop(0);
	}

	/** The running router whose Wi-Fi has this SSID, or null. */
	public static Router find(String ssid) {
		for (Router r : RUNNING) {
			if (r.ssid().equals(ssid)) {
				return r;
			}
		}
		return null;
	}

	/**
	 * Wi-Fi association: an open router takes only an empty password, a secured one only its own.
	 * Returns the gateway the phone then gets (the LAN IP), or null when the router refuses.
	 */
	public synchronized String join(String pw) {
		boolean ok = password == null ? empty(pw) : password.equals(pw);
		return ok ? lanIp : null;
	}

	/** A device on this router's LAN (e.g. a card: "ledmedia-1", "127.0.0.2", "AA:BB:CC:DD:EE:01"). */
	public synchronized void addClient(String host, String ip, String mac) {
		clients.add(new Lease(host, ip, mac));
	}

	public synchronized String ssid() {
		return ssid;
	}

	/** Wi-Fi password, null when open. */
	public synchronized String password() {
		return password;
	}

	public synchronized String lanIp() {
		return lanIp;
	}

	public synchronized String channel() {
		return channel;
	}

	public synchronized boolean dhcp() {
		return dhcp;
	}

	public synchronized String dhcpStart() {
		return dhcpStart;
	}

	public synchronized String dhcpEnd() {
		return dhcpEnd;
	}

	/** Address/MAC bindings set by the app (DhcpListClient). */
	public synchronized List<Lease> staticLeases() {
		return new ArrayList<Lease>(staticLeases);
	}

	/** The DHCP client list as lan_dhcp_clients.asp shows it (bound MACs with their bound address). */
	public synchronized List<Lease> leases() {
		List<Lease> list = new ArrayList<Lease>();
		if (!dhcp) {
			return list;
		}
		for (Lease c : clients) {
			String ip = c.ip();
			for (Lease s : staticLeases) {
				if (ipMacBinding && s.mac().equalsIgnoreCase(c.mac())) {
					ip = s.ip();
				}
			}
			list.add(new Lease(c.host(), ip, c.mac()));
		}
		return list;
	}

	/** SSID of the main router this one is bridged to (apclient), or null. */
	public synchronized String bridgedTo() {
		return bridgedTo;
	}

	/** LAN IP of that main router when it runs here and took the bridge's key, else null. */
	public synchronized String bridgedAddress() {
		return bridgedAddress;
	}

	private void factoryDefaults() {
		ssid = factorySsid;
		password = null;
		lanIp = factoryIp;
		channel = "0";
		dhcp = true;
		String body = factoryIp.substring(0, factoryIp.lastIndexOf('.') + 1);
		dhcpStart = body + "100";
		dhcpEnd = body + "200";
		dhcpLeaseTime = "86400";
		ipMacBinding = false;
		staticLeases.clear();
		bridgedTo = null;
		bridgedAddress = null;
	}

	private HttpServer open(String ip) throws IOException {
		HttpServer s = HttpServer.create(new InetSocketAddress(ip, PORT), 0);
		s.createContext("/", this::handle);
		s.start();
		return s;
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> f = form(ex.getRequestURI().getRawQuery());
		f.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		System.out.println("router " + factorySsid + ": " + ex.getRequestMethod() + " " + path + " " + f.keySet());
		String reply = answer(path, f);
		byte[] body = (reply == null ? "not found" : reply).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(reply == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		moveIfNeeded();
		if (path.startsWith("/goform/")) {
			System.out.println("router " + factorySsid + " now: " + this);
		}
	}

	@Override
	public synchronized String toString() {
		return "ssid " + ssid + ", " + (password == null ? "open" : "secured") + ", lan " + lanIp + ", channel " + channel
				+ ", dhcp " + (dhcp ? dhcpStart + "-" + dhcpEnd : "off") + ", leases " + staticLeases
				+ (bridgedTo == null ? "" : ", bridged to " + bridgedTo);
	}

	private synchronized String answer(String path, Map<String, String> f) {
		switch (path) {
			case "/goform/SysToolRestoreSet":
				factoryDefaults();
				break;
			case "/goform/wirelessSetSecurity":
				password = empty(f.get("passphrase")) ? null : f.get("passphrase");
				break;
			case "/goform/AdvSetLanip":
				lanIp = f.get("LANIP");
				break;
			case "/goform/wirelessBasic":
				ssid = f.get("ssid");
				channel = f.get("channel");
				break;
			case "/goform/wirelessMode":
				bridgedTo = f.get("ssid");
				channel = f.get("channel");
				String key = "Disable".equals(f.get("security")) ? null : f.get("passphrase");
				Router main = find(bridgedTo);
				bridgedAddress = main == null || main == this ? null : main.join(key);
				break;
			case "/goform/DhcpListClient":
				ipMacBinding = "1".equals(f.get("IpMacEN"));
				staticLeases.clear();
				int n = Integer.parseInt(f.getOrDefault("LISTLEN", "0"));
				for (int i = 1; i <= n; i++) {
					String[] e = f.get("list" + i).split(";", -1);
					staticLeases.add(new Lease(e[0], e[1], e[2]));
				}
				break;
			case "/goform/DhcpSetSer":
				dhcp = "1".equals(f.get("dhcpEn"));
				dhcpStart = f.get("dips");
				dhcpEnd = f.get("dipe");
				dhcpLeaseTime = f.get("DHLT");
				break;
			case "/lan_dhcp_clients.asp":
				return clientsPage();
			case "/standin/join":
				return join(f.get("key"));
			default:
				return null;
		}
		return "<html><body>OK</body></html>";
	}

	/** Tenda's page keeps the list in a script array: 'host;ip;mac;lease seconds', ... */
	private String clientsPage() {
		StringBuilder sb = new StringBuilder("<html><head><script>\nvar dhcpList = new Array(");
		String sep = "\n";
		for (Lease l : leases()) {
			sb.append(sep).append('\'').append(l.host()).append(';').append(l.ip()).append(';')
					.append(l.mac()).append(';').append(dhcpLeaseTime).append('\'');
			sep = ",\n";
		}
		return sb.append(");\n</script></head><body></body></html>\n").toString();
	}

	/** Tells the phone, once a second, the SSID, where the router answers and whether it is secured. */
	private void beacon() {
		try (DatagramSocket udp = new DatagramSocket()) {
			InetAddress phone = InetAddress.getByName(System.getProperty("standin.phone", "127.0.0.1"));
			while (running) {
				String b;
				synchronized (this) {
					b = ssid + "\n" + boundIp + "\n" + (password == null ? "0" : "1");
				}
				byte[] bytes = b.getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(bytes, bytes.length, phone, BEACON_PORT));
				Thread.sleep(1000);
			}
		} catch (IOException | InterruptedException e) {
			System.out.println("router " + factorySsid + ": beacon stopped: " + e);
		}
	}

	/** After a LAN IP change (or a reset) the router answers on its new address. */
	private synchronized void moveIfNeeded() {
		if (lanIp == null || lanIp.equals(boundIp) || !RUNNING.contains(this)) {
			return;
		}
		try {
			HttpServer old = server;
			server = open(lanIp);
			boundIp = lanIp;
			new Thread(() -> old.stop(1)).start();
			System.out.println("router " + factorySsid + " now on http://" + lanIp + ":" + PORT + "/");
		} catch (IOException e) {
			System.out.println("router " + factorySsid + ": cannot listen on " + lanIp + ", stays on " + boundIp);
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (empty(s)) {
			return m;
		}
		for (String p : s.split("&")) {
			int i = p.indexOf('=');
			String k = i < 0 ? p : p.substring(0, i);
			String v = i < 0 ? "" : p.substring(i + 1);
			m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return m;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** standin.Router SSID PASSWORD ADDRESS [HOST,IP,MAC ...] (PASSWORD "" = open Wi-Fi). */
	public static void main(String[] args) throws Exception {
		Router r = start(args[0], args[1], args[2]);
		for (int i = 3; i < args.length; i++) {
			String[] c = args[i].split(",");
			r.addClient(c[0], c[1], c[2]);
		}
		Thread.currentThread().join();
	}
}
