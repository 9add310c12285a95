// Stand-in for the LAN "network edition" server (Global.TEMP_SERVER: the API/*.ashx calls, the
// FileUpload/, fileUpload/ and FileScreen/ files, FTP on port 10021), a plain program that lets the
// app's code run; not a rebuilt server. It keeps screens, groups, materials, play lists, folders
// and files in memory, seeded from lanserver.json in its data folder (a folder without one gets a
// copy of stubs/standin/lanserver), and records each screen command it is sent.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

public class LanServer {

	public static final String HOST = "127.0.0.1";
	public static final int FTP_PORT = 10021;
	public static final String FTP_USER = "ledmedia", FTP_PASSWORD = "YOUR_FTP_PASSWORD";
	// Status replies: the app tests them with contains("0"), ("1"), ... in that order.
	static final String OK = "{\"msg\":\"0\"}", NONE = "{\"msg\":\"2\"}", FAIL = "{\"msg\":\"3\"}", BUSY = "{\"msg\":\"4\"}";

	/** A screen as bean.BingScreenInfo reads it; every value is text. */
	public static class Screen {
		public String Id, Number, Type, Name, Online, Available, RouterName, VersionNumber, Upgrade, ManufactureDate, Note,
				NumberConnections, Brightness, Command, CardRecProgress, BoardTemLog, BoardTestLog, ConnectLog, DisconnectLog;
	}

	/** A screen group (bean.BingScreen, whose OnlineNum and TotalNum are counted from screens). */
	public static class Group {
		public String Id, GroupName, GroupNote, CreationTime;
		public List<String> screens = new ArrayList<>();
	}

	/** A folder (ParentId set) or a file (FileUrl and MaterialFileId set), as AllProjectJSONInfo.ProjectInfo. */
	public static class Item {
		public String Id, FileName, CreationTime, ParentId, MaterialFileHierarchy, MaterialFileSorting, MaterialFileNote,
				FileUrl, MaterialSorting, MaterialFileId, MaterialNote;
	}

	/** A file sent to a screen (bean.MaterialList). */
	public static class Material {
		public String Id, materialName, materialUrl, DownloadDate, MaterialNote, yunBingNumber;
	}

	/** An entry of a screen's play list (bean.NetPlayListBean). */
	public static class PlayItem {
		public String MaterialName, PlayOrder, setTime, materialUrl, materialXMLUrl = "", materialPlaylistUrl = "", PlayNote = "",
				yunBingNumber;
		transient String materialId;
	}

	/** A command received: screen number ("" for refresh), command number or "refresh", query as sent. */
	public record Cmd(String time, String screenNo, String command, String query) {
	}

	static class Seed {
		List<Screen> screens = new ArrayList<>();
		List<Group> groups = new ArrayList<>();
		List<Item> items = new ArrayList<>();
		List<Material> materials = new ArrayList<>();
		Map<String, List<String>> playlists = new HashMap<>();
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final File folder, uploads, logs;
	private final List<Screen> screens;
	private final List<Group> groups;
	private final List<Item> items;
	private final List<Material> materials;
	private final Map<String, List<PlayItem>> playLists = new HashMap<>();
	private final List<Cmd> commands = new ArrayList<>();
	private int nextGroup, nextMaterial, nextItem;
	private final FtpServer ftp;
	private final HttpServer http;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	/** Starts HTTP on 127.0.0.1:port and FTP on 127.0.0.1:10021; folder null = a new temp folder. */
	public static LanServer start(int port, File folder) throws Exception {
		return new LanServer(port, folder != null ? folder : Files.createTempDirectory("lanserver").toFile());
	}

	private LanServer(int port, File folder) throws Exception {
		this.folder = folder;
		File seedFile = new File(folder, "lanserver.json");
		if (!seedFile.exists()) {
			copy(new File(System.getProperty("lanserver.seed", "stubs/standin/lanserver")).toPath(), folder.toPath());
		}
		uploads = new File(folder, "FileUpload");
		logs = new File(folder, "FileScreen");
		uploads.mkdirs();
		logs.mkdirs();
		Seed seed = gson.fromJson(Files.readString(seedFile.toPath()), Seed.class);
		screens = seed.screens;
		groups = seed.groups;
		items = seed.items;
		materials = seed.materials;
		for (Map.Entry<String, List<String>> e : seed.playlists.entrySet()) {
			for (String id : e.getValue()) {
				addPlay(e.getKey(), material(id, e.getKey()));
			}
		}
		nextGroup = groups.stream().mapToInt(g -> Integer.parseInt(g.Id)).max().orElse(0) + 1;
		nextMaterial = materials.stream().mapToInt(m -> Integer.parseInt(m.Id)).max().orElse(0) + 1;
		nextItem = items.stream().mapToInt(i -> Integer.parseInt(i.Id)).max().orElse(0) + 1;
		ftp = startFtp();
		try {
			http = HttpServer.create(new InetSocketAddress(HOST, port), 0);
		} catch (IOException e) {
			ftp.stop();
			throw e;
		}
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
	}

	private FtpServer startFtp() throws Exception {
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(HOST);
		listener.setPort(FTP_PORT);
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(FTP_USER);
		user.setPassword(FTP_PASSWORD);
		user.setHomeDirectory(folder.getAbsolutePath());
		user.setAuthorities(List.of(new WritePermission(), new ConcurrentLoginPermission(0, 0)));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		return server;
	}

	private static void copy(Path from, Path to) throws IOException {
		try (Stream<Path> paths = Files.walk(from)) {
			for (Path p : (Iterable<Path>) paths::iterator) {
				Path target = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(target);
				} else if (!Files.exists(target)) {
					Files.copy(p, target);
				}
			}
		}
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		ftp.stop();
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public File folder() {
		return folder;
	}

	public synchronized List<Screen> screens() {
		return new ArrayList<>(screens);
	}

	public synchronized List<Group> groups() {
		return new ArrayList<>(groups);
	}

	/** Folders and files of the file manager (Folder_List_API). */
	public synchronized List<Item> files() {
		return new ArrayList<>(items);
	}

	public synchronized List<Material> materials() {
		return new ArrayList<>(materials);
	}

	public synchronized List<PlayItem> playList(String screenNo) {
		return new ArrayList<>(playLists.getOrDefault(screenNo, List.of()));
	}

	public synchronized List<Cmd> commands() {
		return new ArrayList<>(commands);
	}

	public synchronized Screen screen(String number) {
		for (Screen s : screens) {
			if (s.Number.equals(number)) {
				return s;
			}
		}
		return null;
	}

	private Group group(String id) {
		for (Group g : groups) {
			if (g.Id.equals(id)) {
				return g;
			}
		}
		return null;
	}

	private Item item(String id) {
		for (Item i : items) {
			if (i.Id.equals(id)) {
				return i;
			}
		}
		return null;
	}

	private Material material(String id, String screenNo) {
		for (Material m : materials) {
			if (m.Id.equals(id) && m.yunBingNumber.equals(screenNo)) {
				return m;
			}
		}
		return null;
	}

	private void handle(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			if (path.startsWith("/API/")) {
				String reply;
				synchronized (this) {
					reply = api(path.substring(5), params(x.getRequestURI().getRawQuery()), x.getRequestURI().getRawQuery());
				}
				System.out.println(x.getRequestMethod() + " " + x.getRequestURI() + " -> "
						+ (reply == null ? "404" : reply.length() > 200 ? reply.substring(0, 200) + "..." : reply));
				if (reply == null) {
					send(x, 404, "text/plain", "no such API".getBytes(StandardCharsets.UTF_8));
				} else {
					send(x, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
				}
			} else if (path.startsWith("/FileUpload/") || path.startsWith("/fileUpload/")) {
				serveFile(x, uploads, path.substring(12));
			} else if (path.startsWith("/FileScreen/")) {
				serveFile(x, logs, path.substring(12));
			} else {
				send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			x.close();
		}
	}

	private static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}

	/** Sends a file whole, or the one byte range a media player asks for. */
	private static void serveFile(HttpExchange x, File dir, String name) throws IOException {
		File f = new File(dir, name);
		if (name.isEmpty() || !f.isFile() || !f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
			send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		long len = f.length(), from = 0, to = len - 1;
		int code = 200;
		String range = x.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
			String[] r = range.substring(6).split("-", 2);
			try {
				if (r[0].isEmpty()) {
					from = Math.max(0, len - Long.parseLong(r[1]));
				} else {
					from = Long.parseLong(r[0]);
					to = r[1].isEmpty() ? to : Math.min(to, Long.parseLong(r[1]));
				}
				code = 206;
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				from = 0;
			}
			if (from > to) {
				x.getResponseHeaders().set("Content-Range", "bytes */" + len);
				send(x, 416, "text/plain", new byte[0]);
				return;
			}
		}
		x.getResponseHeaders().set("Content-Type", type(name));
		x.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (code == 206) {
			x.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
		}
		long count = to - from + 1;
		boolean head = "HEAD".equals(x.getRequestMethod());
		x.sendResponseHeaders(code, head || count == 0 ? -1 : count);
		if (!head) {
			try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = x.getResponseBody()) {
				in.seek(from);
				byte[] buf = new byte[8192];
				for (int n; count > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, count))) > 0; count -= n) {
					out.write(buf, 0, n);
				}
			}
		}
	}

	private static String type(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		switch (ext) {
		case "mp4":
			return "video/mp4";
		case "mov":
			return "video/quicktime";
		case "jpg":
		case "jpeg":
			return "image/jpeg";
		case "png":
			return "image/png";
		case "gif":
			return "image/gif";
		case "txt":
			return "text/plain; charset=utf-8";
		case "xml":
			return "text/xml; charset=utf-8";
		default:
			return "application/octet-stream";
		}
	}

	/** Query parameters, names case-insensitive as the .ashx handlers read them. */
	static Map<String, String> params(String raw) {
		Map<String, String> m = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		if (raw != null) {
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					m.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
				}
			}
		}
		return m;
	}

	/** URLDecoder's reading; a malformed %-sequence leaves the text as sent. */
	static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static List<String> ids(String list) {
		List<String> out = new ArrayList<>();
		for (String s : list == null ? new String[0] : list.split(",")) {
			if (!s.trim().isEmpty()) {
				out.add(s.trim());
			}
		}
		return out;
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private String json(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return gson.toJson(m);
	}

	/** The reply to API/name, or null for an unknown API. */
	private String api(String name, Map<String, String> p, String query) {
		String h = p.getOrDefault("handle", "");
		switch (name) {
		case "TestConnection_API.ashx":
			return OK;
		case "YunBingGroupList_API.ashx":
			return groupList();
		case "YunBingGroup_API.ashx":
			return group(h, p);
		case "YunBingList_API.ashx":
			return screenList(h, p);
		case "YunBing_API.ashx":
			return yunBing(h, p, query);
		case "ScreenGroup_API.ashx":
			return screenGroup(h, p);
		case "YunBingMaterialList_API.ashx":
			return materialList(p.get("yunBingSerialNumber"));
		case "YunBingMaterialDel_API.ashx":
			return materialDel(p.get("Id"), p.get("yunBingSerialNumber"));
		case "YunBingMaterialAdd_API.ashx":
			return materialAdd(p.get("yunBingNumber"), ids(p.get("fileidList")));
		case "Play_API.ashx":
			return play(h, p);
		case "PlayListByScreen_API.ashx":
			return screen(p.get("screenNo")) == null ? NONE
					: json("List", playList(p.get("screenNo")), "yunBingNumber", p.get("screenNo"));
		case "Folder_List_API.ashx":
			return folderList(p.get("ParentId"));
		case "Foder_API.ashx":
			return folder(h, p);
		case "File_API.ashx":
			return file(h, p);
		default:
			return null;
		}
	}

	private String groupList() {
		List<Map<String, String>> list = new ArrayList<>();
		for (Group g : groups) {
			int online = 0, total = 0;
			for (String no : g.screens) {
				Screen s = screen(no);
				if (s != null) {
					total++;
					online += "true".equals(s.Online) ? 1 : 0;
				}
			}
			Map<String, String> m = new LinkedHashMap<>();
			m.put("Id", g.Id);
			m.put("GroupName", g.GroupName);
			m.put("GroupNote", g.GroupNote);
			m.put("CreationTime", g.CreationTime);
			m.put("OnlineNum", "" + online);
			m.put("TotalNum", "" + total);
			list.add(m);
		}
		return json("List", list);
	}

	private String group(String h, Map<String, String> p) {
		String name = p.get("groupName");
		Group g = group(p.get("Id"));
		switch (h) {
		case "add":
			if (empty(name)) {
				return FAIL;
			}
			g = new Group();
			g.Id = "" + nextGroup++;
			g.GroupName = name;
			g.GroupNote = "";
			g.CreationTime = now();
			groups.add(g);
			return OK;
		case "upd":
			if (g == null || empty(name)) {
				return FAIL;
			}
			g.GroupName = name;
			return OK;
		case "del":
			return g != null && groups.remove(g) ? OK : FAIL;
		default:
			return FAIL;
		}
	}

	/** online: every screen; ongroup / notgroup: the screens in / not in groupid; byScreenNo: one. */
	private String screenList(String h, Map<String, String> p) {
		Group g = group(p.get("groupid"));
		List<Screen> list = new ArrayList<>();
		for (Screen s : screens) {
			boolean in = g != null && g.screens.contains(s.Number);
			switch (h) {
			case "online":
				list.add(s);
				break;
			case "ongroup":
				if (in) {
					list.add(s);
				}
				break;
			case "notgroup":
				if (g != null && !in) {
					list.add(s);
				}
				break;
			case "byScreenNo":
				if (s.Number.equals(p.get("screenNo"))) {
					// A card recovery (command 4) moves on a quarter at each look; at 100 it is done.
					if ("4".equals(s.Command)) {
						int v = Math.min(100, Integer.parseInt(s.CardRecProgress) + 25);
						s.CardRecProgress = "" + v;
						s.Command = v == 100 ? "0" : s.Command;
					}
					list.add(s);
				}
				break;
			default:
				return FAIL;
			}
		}
		return list.isEmpty() ? NONE : json("ScreenList", list);
	}

	/** handle=upd with command=N for screenNo / screenNoList, or CardRecProgress=; handle=refresh. */
	private String yunBing(String h, Map<String, String> p, String query) {
		if (h.equals("refresh")) {
			commands.add(new Cmd(now(), "", "refresh", query));
			return OK;
		}
		List<Screen> targets = new ArrayList<>();
		for (String no : ids(p.getOrDefault("screenNoList", "") + "," + p.getOrDefault("screenNo", ""))) {
			if (screen(no) != null) {
				targets.add(screen(no));
			}
		}
		if (!h.equals("upd") || targets.isEmpty()) {
			return FAIL;
		}
		String c = p.get("command");
		if (c == null) {
			String v = p.get("CardRecProgress");
			if (v == null) {
				return FAIL;
			}
			targets.forEach(s -> s.CardRecProgress = v);
			return OK;
		}
		for (Screen s : targets) {
			if (!"0".equals(s.Command)) {
				return BUSY;
			}
		}
		for (Screen s : targets) {
			commands.add(new Cmd(now(), s.Number, c, query));
			run(s, c, p);
		}
		return OK;
	}

	/** What a screen does with a command; Command goes back to "0" when it is done. */
	private void run(Screen s, String c, Map<String, String> p) {
		switch (c) {
		case "1":
			s.Name = p.getOrDefault("screenName", s.Name);
			break;
		case "4":
			s.Command = "4";
			s.CardRecProgress = "0";
			return;
		case "5":
			s.Brightness = p.getOrDefault("brightness", s.Brightness);
			break;
		case "7":
			s.Online = "false";
			break;
		case "9":
			s.BoardTemLog = log(s, "BoardTemLog");
			break;
		case "10":
			s.BoardTestLog = log(s, "BoardTestLog");
			break;
		case "11":
			s.ConnectLog = log(s, "ConnectLog");
			break;
		case "12":
			s.DisconnectLog = log(s, "DisconnectLog");
			break;
		default:
			break;
		}
		s.Command = "0";
	}

	/** Writes FileScreen/<no>_<kind>_<time>.txt: the commands this screen got; returns its name. */
	private String log(Screen s, String kind) {
		String name = s.Number + "_" + kind + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".txt";
		StringBuilder b = new StringBuilder(kind + " of screen " + s.Number + " (" + s.Name + ")\r\n");
		for (Cmd c : commands) {
			if (c.screenNo().equals(s.Number)) {
				b.append(c.time()).append(" command ").append(c.command()).append("\r\n");
			}
		}
		try {
			Files.writeString(new File(logs, name).toPath(), b, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return name;
	}

	private String screenGroup(String h, Map<String, String> p) {
		Group g = group(p.get("groupId"));
		if (g == null) {
			return FAIL;
		}
		List<String> nos = ids(p.get("screenNoList"));
		if (h.equals("add")) {
			for (String no : nos) {
				if (screen(no) != null && !g.screens.contains(no)) {
					g.screens.add(no);
				}
			}
		} else if (h.equals("del")) {
			g.screens.removeAll(nos);
		} else {
			return FAIL;
		}
		return OK;
	}

	private String materialList(String no) {
		if (screen(no) == null) {
			return NONE;
		}
		List<Material> list = new ArrayList<>();
		for (Material m : materials) {
			if (m.yunBingNumber.equals(no)) {
				list.add(m);
			}
		}
		return json("Material", list, "List", playList(no), "yunBingNumber", no);
	}

	private String materialDel(String id, String no) {
		Material m = material(id, no);
		if (m == null) {
			return FAIL;
		}
		materials.remove(m);
		List<PlayItem> list = playLists.getOrDefault(no, new ArrayList<>());
		list.removeIf(pi -> pi.materialId.equals(id));
		for (int i = 0; i < list.size(); i++) {
			list.get(i).PlayOrder = "" + (i + 1);
		}
		return OK;
	}

	/** Sends files (by their Ids) to a screen: each becomes a material and goes on its play list. */
	private String materialAdd(String no, List<String> fileIds) {
		if (screen(no) == null) {
			return FAIL;
		}
		for (String id : fileIds) {
			Item f = item(id);
			if (f != null && f.FileUrl != null) {
				Material m = new Material();
				m.Id = "" + nextMaterial++;
				m.materialName = f.FileName;
				m.materialUrl = f.FileUrl;
				m.DownloadDate = now();
				m.MaterialNote = "";
				m.yunBingNumber = no;
				materials.add(m);
				addPlay(no, m);
			}
		}
		return OK;
	}

	private void addPlay(String no, Material m) {
		List<PlayItem> list = playLists.computeIfAbsent(no, k -> new ArrayList<>());
		PlayItem pi = new PlayItem();
		pi.MaterialName = m.materialName;
		pi.PlayOrder = "" + (list.size() + 1);
		pi.setTime = now();
		pi.materialUrl = m.materialUrl;
		pi.yunBingNumber = no;
		pi.materialId = m.Id;
		list.add(pi);
	}

	private String play(String h, Map<String, String> p) {
		String no = p.get("screenNo");
		if (screen(no) == null) {
			return FAIL;
		}
		if (h.equals("del")) {
			playLists.remove(no);
		} else if (h.equals("add")) {
			for (String id : ids(p.get("materialIdlist"))) {
				Material m = material(id, no);
				if (m != null) {
					addPlay(no, m);
				}
			}
		} else {
			return FAIL;
		}
		return OK;
	}

	/** The folders (ParentId) and files (MaterialFileId) in folder parent ("0" = top). */
	private String folderList(String parent) {
		List<Item> list = new ArrayList<>();
		for (Item i : items) {
			if (parent != null && parent.equals(i.ParentId)) {
				list.add(i);
			}
		}
		for (Item i : items) {
			if (parent != null && i.ParentId == null && parent.equals(i.MaterialFileId)) {
				list.add(i);
			}
		}
		return json("MaterialFile", list);
	}

	private boolean isFolder(String id) {
		Item i = item(id);
		return "0".equals(id) || i != null && i.ParentId != null;
	}

	private int count(String parent) {
		return (int) items.stream().filter(i -> parent.equals(i.ParentId) || i.ParentId == null && parent.equals(i.MaterialFileId)).count();
	}

	private String folder(String h, Map<String, String> p) {
		String name = p.get("folderName");
		Item f = item(p.get("Id"));
		switch (h) {
		case "add":
			String parent = p.getOrDefault("parentId", "0");
			if (empty(name) || !isFolder(parent)) {
				return FAIL;
			}
			f = new Item();
			f.Id = "" + nextItem++;
			f.FileName = name;
			f.CreationTime = now();
			f.ParentId = parent;
			f.MaterialFileHierarchy = "0".equals(parent) ? "1" : "" + (Integer.parseInt(item(parent).MaterialFileHierarchy) + 1);
			f.MaterialFileSorting = "" + (count(parent) + 1);
			f.MaterialFileNote = "";
			items.add(f);
			return OK;
		case "upd":
			if (f == null || f.ParentId == null || empty(name)) {
				return FAIL;
			}
			f.FileName = name;
			return OK;
		case "del":
			for (String id : ids(p.get("IdList"))) {
				if (!"0".equals(id) && isFolder(id)) {
					deleteFolder(id);
				}
			}
			return OK;
		default:
			return FAIL;
		}
	}

	private void deleteFolder(String id) {
		for (Item i : new ArrayList<>(items)) {
			if (id.equals(i.ParentId)) {
				deleteFolder(i.Id);
			}
		}
		items.removeIf(i -> id.equals(i.Id) || i.ParentId == null && id.equals(i.MaterialFileId));
	}

	/** Registers a file uploaded by FTP to FileUpload/<fileUrl>; renames; deletes (the record). */
	private String file(String h, Map<String, String> p) {
		String name = p.get("fileName");
		Item f = item(p.get("Id"));
		switch (h) {
		case "add":
			String parent = p.getOrDefault("parentId", "0");
			if (empty(name) || empty(p.get("fileUrl")) || !isFolder(parent)) {
				return FAIL;
			}
			f = new Item();
			f.Id = "" + nextItem++;
			f.FileName = name;
			f.CreationTime = now();
			f.FileUrl = p.get("fileUrl");
			f.MaterialSorting = "" + (count(parent) + 1);
			f.MaterialFileId = parent;
			f.MaterialNote = "";
			items.add(f);
			return OK;
		case "upd":
			if (f == null || f.FileUrl == null || empty(name)) {
				return FAIL;
			}
			f.FileName = name;
			return OK;
		case "del":
			List<String> del = ids(p.get("IdList"));
			items.removeIf(i -> i.FileUrl != null && del.contains(i.Id));
			return OK;
		default:
			return FAIL;
		}
	}

	/** LanServer PORT [FOLDER] */
	public static void main(String[] args) throws Exception {
		LanServer s = start(Integer.parseInt(args[0]), args.length > 1 ? new File(args[1]) : null);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("LanServer: http://" + HOST + ":" + s.port() + "/ (TEMP_SERVER), ftp://" + FTP_USER + "@" + HOST + ":"
				+ FTP_PORT + "/FileUpload, data in " + s.folder());
	}
}
