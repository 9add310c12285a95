// Stand-in for the vendor's web servers (every *.example host in stubs/standin/hosts) and its public
// FTP (203.0.113.10:10021 in the app), a plain program that lets the app's code run; not a rebuilt
// vendor cloud. One HTTP server on ADDRESS:80 answers every host by path; FTP on ADDRESS:10021.
// Data folder (default stubs/standin/vendor): upgrade.properties (version replies, upgrade packages),
// projects.json (cloud projects and their card lists), tutorial/<cn|en>.json (tutorial categories,
// columns, items and videos), contacts.json, downloads.json, files/ (served as /files/...). In data
// files a string starting with "/" is sent as http://<host asked>/... . Users, groups, materials,
// plan files and feedback are kept in memory; FTP uploads land in a temp folder, served as
// /Dalvofen/FTP/<name>. FTP accounts: each registered user's (from the login reply) and the app's fixed one.
// Run: standin.Vendor [ADDRESS] [DATAFOLDER]  (default 127.0.0.5 stubs/standin/vendor). Each HTTP request is printed (method, URL).
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class Vendor {
	/** Field names are the JSON keys of the app's beans (LogginJSON, ParentGroup, Children). */
	public static class User {
		public String ID, Name, Password, Ftp_Name, Ftp_Password;
	}

	public static class Material {
		public String ID, Note = "", IsShow = "1", GroupingID, Video_url, Material_Name, Xml_url, VideoName, XmlName;
	}

	public static class Group {
		public String ID, Grouping_Name, UserId, IsShow = "1", Note = "";
		public List<Material> Materials = new ArrayList<>();
	}

	public static final int HTTP_PORT = 80, FTP_PORT = 10021;
	/** The FTP account FragmentUpload logs in with, as its code gives it. */
	public static final String APP_FTP_USER = "<FTP_USERNAME>", APP_FTP_PASSWORD = "<FTP_PASSWORD>";
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final File data, ftpRoot;
	private final HttpServer http;
	private final ServerSocket front;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final FtpServer ftp;
	private final UserManager ftpUsers;
	private final List<User> users = new ArrayList<>();
	private final List<Group> groups = new ArrayList<>();
	private final Map<String, Map<String, byte[]>> plans = new LinkedHashMap<>();
	private final List<Map<String, String>> feedback = new ArrayList<>();
	private final List<String> requests = new ArrayList<>();
	private final Map<String, Integer> hits = new LinkedHashMap<>();
	private int nextId = 1;

	public static Vendor start(String address, File dataFolder) throws Exception {
		return new Vendor(address, dataFolder);
	}

	private Vendor(String address, File dataFolder) throws Exception {
		data = dataFolder;
		ftpRoot = Files.createTempDirectory("vendor-ftp").toFile();
		new File(ftpRoot, "10021").mkdir();
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress(address);
		lf.setPort(FTP_PORT);
		sf.addListener("default", lf.createListener());
		PropertiesUserManagerFactory uf = new PropertiesUserManagerFactory();
		uf.setPasswordEncryptor(new ClearTextPasswordEncryptor());
		ftpUsers = uf.createUserManager();
		sf.setUserManager(ftpUsers);
		// FragmentUpload logs in with its own fixed account (placeholders in its code), not the login reply's
		ftpUser(APP_FTP_USER, APP_FTP_PASSWORD);
		ftp = sf.createServer();
		ftp.start();
		http = HttpServer.create(new InetSocketAddress(address, 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(pool);
		http.start();
		front = new ServerSocket(HTTP_PORT, 50, InetAddress.getByName(address));
		pool.execute(this::front);
	}

	/**
	 * Port 80 passes each connection on to the JDK server, %-escaping the request lines: the app puts
	 * UTF-8 bytes raw into its URLs (names re-read as ISO-8859-1), which the JDK server refuses.
	 */
	private void front() {
		while (!front.isClosed()) {
			try {
				Socket c = front.accept(), b = new Socket(http.getAddress().getAddress(), http.getAddress().getPort());
				pool.execute(() -> relay(b, c));
				pool.execute(() -> {
					try (InputStream in = new BufferedInputStream(c.getInputStream())) {
						OutputStream out = b.getOutputStream();
						for (String head; (head = head(in)) != null; ) {
							int eol = head.indexOf("\r\n");
							StringBuilder line = new StringBuilder();
							for (char ch : head.substring(0, eol).toCharArray()) line.append(ch > 0x7e || "\"<>^`{|}".indexOf(ch) >= 0 ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
							out.write((line + head.substring(eol)).getBytes(StandardCharsets.ISO_8859_1));
							Matcher n = Pattern.compile("(?i)\r\ncontent-length: *(\\d+)").matcher(head);
							if (n.find()) out.write(in.readNBytes(Integer.parseInt(n.group(1))));
							else if (head.toLowerCase().contains("\r\ntransfer-encoding: chunked")) in.transferTo(out);
						}
						b.shutdownOutput();
					} catch (IOException e) {
						close(b);
					}
				});
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Request line and headers, up to the blank line; null at the end of the stream. */
	private static String head(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) >= 0; ) {
			b.write(c);
			if (c == '\n' && b.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) return b.toString(StandardCharsets.ISO_8859_1);
		}
		return null;
	}

	/** The server's answers back to the app, then both sockets closed. */
	private static void relay(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException e) {
			// either side gone
		}
		close(from);
		close(to);
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public void stop() {
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		http.stop(0);
		pool.shutdownNow();
		ftp.stop();
	}

	public synchronized List<User> users() { return new ArrayList<>(users); }
	public synchronized List<Group> groups() { return new ArrayList<>(groups); }
	public synchronized List<String> requests() { return new ArrayList<>(requests); }
	public synchronized List<Map<String, String>> feedback() { return new ArrayList<>(feedback); }
	public synchronized Map<String, byte[]> planFiles(String userId) { return new LinkedHashMap<>(plans.getOrDefault(userId, Map.of())); }
	/** The FTP folder /10021 the app uploads into. */
	public File ftpFolder() { return new File(ftpRoot, "10021"); }

	private void handle(HttpExchange ex) throws IOException {
		try (ex) {
			String path = ex.getRequestURI().getRawPath(), query = ex.getRequestURI().getRawQuery();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null ? "www.vendor.example" : host);
			byte[] body = ex.getRequestBody().readAllBytes();
			Map<String, String> q = form(query);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) q.putAll(form(new String(body, StandardCharsets.ISO_8859_1)));
			Object reply;
			String line = ex.getRequestMethod() + " " + base + path + (query == null ? "" : "?" + query);
			System.out.println(line);
			synchronized (this) {
				requests.add(line);
				reply = answer(path, q, type, body);
			}
			if (reply instanceof JsonElement) {
				absolute((JsonElement) reply, base);
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson((JsonElement) reply).getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof String) {
				send(ex, 200, "text/plain; charset=utf-8", ((String) reply).getBytes(StandardCharsets.UTF_8));
			} else if (reply instanceof File && ((File) reply).isFile()) {
				sendFile(ex, (File) reply);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Object answer(String path, Map<String, String> q, String type, byte[] body) throws Exception {
		if (path.startsWith("/files/") && !path.contains("..")) return new File(data, path.substring(1));
		if (path.startsWith("/Dalvofen/FTP/") && !path.contains("..")) return new File(ftpFolder(), path.substring(14));
		switch (path) {
		// tutorials
		case "/LEDFirstStepAPI.aspx": return categories(q.get("lang"));
		case "/LEDFirstStep/columns.aspx": return columns(q.get("lang"));
		case "/LEDFirstStep/items.aspx": return items(q.get("lang"), q.get("column"));
		case "/LEDFirstStep/view.aspx": return view(q.get("lang"), q.get("column"), q.get("item"));
		// upgrade
		case "/Dalvofen/Dalvofen_VersionShow_api.aspx": return obj("VersionNumber", upgrade().getProperty("VersionNumber"));
		case "/z_andro_brank/v_xcloudmanagerupgrade.txt": return upgrade().getProperty("check");
		case "/Admin/Privacy/API/TopVersionDownLoad_API.ashx": return topVersion(q.get("ProjectId"));
		case "/CloudServe/API/ProjectInfoDownload_List_api.ashx": return projectList(q.get("Account"));
		case "/CloudServe/API/ProjectDataDownload_List_api.ashx": return projectData(q.get("ProjectID"));
		case "/CloudServe/API/CardInfoDownload_List_api.ashx": return cardList(q.get("BackupsID"), "cards");
		case "/CloudServe/API/ReceiveCardInfoDownload_List_api.ashx": return cardList(q.get("BackupsID"), "receivecards");
		// account
		case "/Dalvofen/DalvofenUserAdd_api.aspx": return msg(register(q.get("Name"), q.get("Password")));
		case "/Dalvofen/DalvofenLogin_api.aspx": return login(q.get("Name"), q.get("Password"));
		case "/Dalvofen/Dalvofen_GroupingList_api.aspx": return groupList(q.get("UserID"));
		case "/Dalvofen/Dalvofen_GroupingAdd_api.aspx": return msg(addGroup(q.get("Grouping_Name"), q.get("UserId")));
		case "/Dalvofen/Dalvofen_GroupingIsShowUP_api.aspx": return msg(hideGroup(q.get("ID")));
		case "/Dalvofen/Dalvofen_MaterialIsShowUP_api.aspx": return msg(deleteMaterial(q.get("ID")));
		case "/Dalvofen/Dalvofen_MaterialAdd_api.aspx": return msg(addMaterial(q));
		case "/Dalvofen/Handler/SelectFilesXML.ashx": return planList(q.get("userId"));
		case "/Dalvofen/Handler/UploadFilesXML.ashx": return uploadPlan(type, body);
		// settings
		case "/Dalvofen/Handler/StaticPhoneEmailUrl.ashx": return read("contacts.json");
		case "/Dalvofen/Handler/scnDownload.ashx": return read("downloads.json");
		case "/Dalvofen/Handler/FeedbackAPI.ashx": return addFeedback(q);
		default: return null;
		}
	}

	// ---- tutorials: tutorial/<lang>.json holds the category with its columns, items and videos

	private JsonObject tutorial(String lang) throws IOException {
		File f = new File(data, "tutorial/" + lang + ".json");
		return f.isFile() ? read("tutorial/" + lang + ".json") : null;
	}

	private JsonObject categories(String lang) throws IOException {
		JsonObject t = tutorial(lang);
		JsonArray list = new JsonArray();
		if (t != null) {
			JsonObject c = obj("category_id", "1", "category_name", t.get("category_name").getAsString(),
					"category_url", "/LEDFirstStep/columns.aspx?lang=" + lang);
			c.add("category_img", t.get("category_img"));
			list.add(c);
		}
		return obj("categories", list);
	}

	private JsonObject columns(String lang) throws IOException {
		JsonArray list = new JsonArray();
		JsonObject t = tutorial(lang);
		JsonArray cols = t == null ? new JsonArray() : t.getAsJsonArray("columns");
		for (int i = 0; i < cols.size(); i++) {
			JsonObject c = cols.get(i).getAsJsonObject().deepCopy();
			c.remove("items");
			c.addProperty("column_id", String.valueOf(i + 1));
			c.addProperty("column_url", "/LEDFirstStep/items.aspx?lang=" + lang + "&column=" + (i + 1));
			c.addProperty("column_structure", "1");
			c.addProperty("column_category_id", "1");
			c.addProperty("hits", hits.getOrDefault(lang + "/" + (i + 1), 0));
			list.add(c);
		}
		return obj("columns", list);
	}

	private JsonArray columnItems(String lang, String column) throws IOException {
		JsonObject t = tutorial(lang);
		int i = column == null ? 0 : Integer.parseInt(column);
		if (t == null || i < 1 || i > t.getAsJsonArray("columns").size()) return new JsonArray();
		return t.getAsJsonArray("columns").get(i - 1).getAsJsonObject().getAsJsonArray("items");
	}

	private JsonObject items(String lang, String column) throws IOException {
		JsonArray list = new JsonArray(), items = columnItems(lang, column);
		String url = "/LEDFirstStep/items.aspx?lang=" + lang + "&column=" + column;
		for (int j = 0; j < items.size(); j++) {
			JsonObject it = items.get(j).getAsJsonObject().deepCopy();
			it.remove("view");
			String view = "/LEDFirstStep/view.aspx?lang=" + lang + "&column=" + column + "&item=" + (j + 1);
			it.addProperty("item_column_structure", "1");
			it.addProperty("item_id", String.valueOf(j + 1));
			it.addProperty("item_url", view);
			it.addProperty("item_share", view);
			it.addProperty("item_show", "1");
			list.add(it);
		}
		JsonArray page = new JsonArray();
		page.add(obj("page_url", url));
		JsonObject o = obj("page", page);
		o.add("items", list);
		return o;
	}

	private JsonObject view(String lang, String column, String item) throws IOException {
		JsonArray items = columnItems(lang, column);
		int j = item == null ? 0 : Integer.parseInt(item);
		if (j < 1 || j > items.size()) return obj("view", new JsonArray());
		hits.merge(lang + "/" + column, 1, Integer::sum);
		return obj("view", items.get(j - 1).getAsJsonObject().get("view").deepCopy());
	}

	// ---- upgrade and cloud projects

	private Properties upgrade() throws IOException {
		Properties p = new Properties();
		try (FileReader r = new FileReader(new File(data, "upgrade.properties"), StandardCharsets.UTF_8)) {
			p.load(r);
		}
		return p;
	}

	private JsonObject topVersion(String projectId) throws Exception {
		Properties p = upgrade();
		String name = p.getProperty(projectId + ".file");
		if (name == null) return obj("msg", "1");
		File f = new File(data, "files/" + name);
		JsonObject file = obj("ProjectFileName", f.getName(), "FilePath", "/files/" + name,
				"FileVersion", p.getProperty(projectId + ".FileVersion"),
				"FileMd5", HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()))),
				"UploadTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(f.lastModified())),
				"VersionUpId", p.getProperty(projectId + ".VersionUpId"));
		return obj("File", file);
	}

	private List<JsonObject> projects() throws IOException {
		List<JsonObject> list = new ArrayList<>();
		read("projects.json").getAsJsonArray("projects").forEach(e -> list.add(e.getAsJsonObject()));
		return list;
	}

	private JsonObject projectList(String account) throws IOException {
		JsonArray list = new JsonArray();
		for (JsonObject p : projects()) {
			if (p.get("Account").getAsString().equals(account)) {
				JsonObject o = obj("ProjectName", p.get("ProjectName").getAsString());
				o.addProperty("ID", p.get("ID").getAsInt());
				list.add(o);
			}
		}
		return obj("Result", list);
	}

	private JsonObject projectData(String id) throws IOException {
		for (JsonObject p : projects()) {
			if (p.get("ID").getAsString().equals(id)) {
				return obj("BackupsID", p.get("BackupsID").getAsString(), "ConnectName", p.get("ConnectName").getAsString());
			}
		}
		return new JsonObject();
	}

	private JsonObject cardList(String backupsId, String key) throws IOException {
		for (JsonObject p : projects()) {
			if (p.get("BackupsID").getAsString().equals(backupsId)) return obj("ResultList", p.get(key).deepCopy());
		}
		return obj("ResultList", new JsonArray());
	}

	// ---- account: users, groups, materials, plan files

	private User user(String name) {
		for (User u : users) if (u.Name.equals(name)) return u;
		return null;
	}

	private String register(String name, String password) throws Exception {
		if (name == null || name.isEmpty() || password == null || password.isEmpty()) return "1";
		if (user(name) != null) return "2";
		User u = new User();
		u.ID = String.valueOf(nextId++);
		u.Name = name;
		u.Password = password;
		u.Ftp_Name = "ftp" + u.ID;
		byte[] b = new byte[4];
		new SecureRandom().nextBytes(b);
		u.Ftp_Password = HexFormat.of().formatHex(b);
		ftpUser(u.Ftp_Name, u.Ftp_Password);
		users.add(u);
		return "0";
	}

	private void ftpUser(String name, String password) throws Exception {
		BaseUser f = new BaseUser();
		f.setName(name);
		f.setPassword(password);
		f.setHomeDirectory(ftpRoot.getAbsolutePath());
		f.setAuthorities(List.of(new WritePermission()));
		ftpUsers.save(f);
	}

	private JsonObject login(String name, String password) {
		User u = user(name);
		if (u == null || !u.Password.equals(password)) return msg("2");
		return obj("Msg", "0", "ID", u.ID, "Ftp_Name", u.Ftp_Name, "Ftp_Password", u.Ftp_Password);
	}

	private Group group(String id) {
		for (Group g : groups) if (g.ID.equals(id)) return g;
		return null;
	}

	/** The groups and materials not deleted: deleting clears their IsShow (again: "0" too; an unknown ID: "1"). */
	private JsonObject groupList(String userId) {
		JsonArray list = new JsonArray();
		for (Group g : groups) {
			if (!g.UserId.equals(userId) || !g.IsShow.equals("1")) continue;
			JsonObject o = GSON.toJsonTree(g).getAsJsonObject();
			JsonArray ms = new JsonArray();
			for (Material m : g.Materials) if (m.IsShow.equals("1")) ms.add(GSON.toJsonTree(m));
			o.add("Materials", ms);
			list.add(o);
		}
		return obj("Groupings", list);
	}

	private String hideGroup(String id) {
		Group g = group(id);
		if (g == null) return "1";
		g.IsShow = "0";
		return "0";
	}

	private String addGroup(String name, String userId) {
		boolean known = false;
		for (User u : users) known |= u.ID.equals(userId);
		if (name == null || name.isEmpty() || !known) return "1";
		for (Group g : groups) if (g.UserId.equals(userId) && g.IsShow.equals("1") && g.Grouping_Name.equals(name)) return "2";
		Group g = new Group();
		g.ID = String.valueOf(nextId++);
		g.Grouping_Name = name;
		g.UserId = userId;
		groups.add(g);
		return "0";
	}

	private String deleteMaterial(String id) {
		for (Group g : groups) {
			for (Material m : g.Materials) {
				if (m.ID.equals(id)) {
					m.IsShow = "0";
					return "0";
				}
			}
		}
		return "1";
	}

	/** "1" (the app asks again) until both files are in the FTP folder; "2" for a name the group has. */
	private String addMaterial(Map<String, String> q) {
		Group g = group(q.get("GroupingID"));
		String name = q.get("Material_Name"), video = q.get("VideoName"), xml = q.get("XmlName");
		if (g == null || name == null || name.isEmpty() || video == null || xml == null) return "1";
		if (!new File(ftpFolder(), video).isFile() || !new File(ftpFolder(), xml).isFile()) return "1";
		for (Material m : g.Materials) if (m.IsShow.equals("1") && m.Material_Name.equals(name)) return "2";
		Material m = new Material();
		m.ID = String.valueOf(nextId++);
		m.GroupingID = g.ID;
		m.Material_Name = name;
		m.Video_url = q.get("Video_url");
		m.Xml_url = q.get("Xml_url");
		m.VideoName = video;
		m.XmlName = xml;
		g.Materials.add(m);
		return "0";
	}

	private JsonObject planList(String userId) {
		JsonArray list = new JsonArray();
		for (String name : plans.getOrDefault(userId, Map.of()).keySet()) list.add(obj("name", name));
		return obj("FileList", list);
	}

	/** multipart/form-data with Filedata (the file), userId and name. */
	private JsonObject uploadPlan(String type, byte[] body) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
		if (!b.find()) return null;
		Map<String, String> fields = new LinkedHashMap<>();
		byte[] file = null;
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(b.group(1)))) {
			int i = part.indexOf("\r\n\r\n");
			Matcher n = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (i < 0 || !n.find() || part.length() < i + 6) continue;
			String content = part.substring(i + 4, part.length() - 2);
			Matcher fn = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, i));
			if (fn.find()) {
				file = content.getBytes(StandardCharsets.ISO_8859_1);
				fields.putIfAbsent("name", new String(fn.group(1).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			} else {
				fields.put(n.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		if (file == null || fields.get("userId") == null) return null;
		plans.computeIfAbsent(fields.get("userId"), k -> new LinkedHashMap<>()).put(fields.get("name"), file);
		return msg("0");
	}

	// ---- settings

	private JsonObject addFeedback(Map<String, String> q) {
		if (q.get("Body") == null || q.get("Body").isEmpty()) return obj("code", "0");
		feedback.add(new LinkedHashMap<>(q));
		return obj("code", "1");
	}

	// ---- helpers

	private JsonObject read(String name) throws IOException {
		try (FileReader r = new FileReader(new File(data, name), StandardCharsets.UTF_8)) {
			return JsonParser.parseReader(r).getAsJsonObject();
		}
	}

	/** Data strings that start with "/" become URLs on the host the app asked. */
	private static void absolute(JsonElement e, String base) {
		if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				if (a.get(i).isJsonPrimitive() && a.get(i).getAsString().startsWith("/")) a.set(i, GSON.toJsonTree(base + a.get(i).getAsString()));
				else absolute(a.get(i), base);
			}
		} else if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				JsonElement v = en.getValue();
				if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/")) en.setValue(GSON.toJsonTree(base + v.getAsString()));
				else absolute(v, base);
			}
		}
	}

	private static JsonObject msg(String code) {
		return obj("Msg", code);
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
		return o;
	}

	/** Query or form text, UTF-8 (%-escaped, or raw bytes that the front escaped). */
	static Map<String, String> form(String raw) {
		Map<String, String> m = new LinkedHashMap<>();
		if (raw == null) return m;
		for (String kv : raw.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) m.put(decode(kv.substring(0, i)), decode(kv.substring(i + 1)));
		}
		return m;
	}

	private static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length()) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				b.write(c == '+' ? ' ' : c);
			}
		}
		String once = b.toString(StandardCharsets.UTF_8);
		// the app re-reads names' UTF-8 as ISO-8859-1 and the JDK client sends those chars as UTF-8 again
		if (once.chars().allMatch(ch -> ch < 0x100) && once.chars().anyMatch(ch -> ch >= 0x80)) {
			try {
				return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(once.getBytes(StandardCharsets.ISO_8859_1))).toString();
			} catch (CharacterCodingException e) {
				// sent once-encoded
			}
		}
		return once;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	/** A file, from the offset of a "Range: bytes=N-" header (xUtils resumes downloads so). */
	private static void sendFile(HttpExchange ex, File f) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		long from = range != null && range.matches("bytes=\\d+-") ? Long.parseLong(range.substring(6, range.length() - 1)) : 0;
		if (from >= f.length()) from = 0;
		String type = f.getName().endsWith(".mp4") ? "video/mp4" : URLConnection.guessContentTypeFromName(f.getName());
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		if (from > 0) ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (f.length() - 1) + "/" + f.length());
		ex.sendResponseHeaders(from > 0 ? 206 : 200, f.length() == 0 ? -1 : f.length() - from);
		try (RandomAccessFile in = new RandomAccessFile(f, "r"); OutputStream out = ex.getResponseBody()) {
			in.seek(from);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
		}
	}

	public static void main(String[] args) throws Exception {
		String address = args.length > 0 ? args[0] : "127.0.0.5";
		Vendor v = start(address, new File(args.length > 1 ? args[1] : "stubs/standin/vendor"));
		System.out.println("vendor stand-in: http://" + address + ":" + HTTP_PORT + "/ and ftp://" + address + ":" + FTP_PORT
				+ "/ (FTP folder " + v.ftpFolder() + ")");
		Thread.currentThread().join();
	}
}
