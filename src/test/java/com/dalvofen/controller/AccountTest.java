/*
 * Robolectric tests of the account area: register, log in, a refused password, cloud groups and
 * materials, downloading a material, uploading a local project, a group of projects and a plan
 * file. Each test starts a Vendor with a fresh temporary folder, then ends by closing Start and
 * stopping Vendor. Helpers prepare the Vendor side by POSTing to its API or writing into its FTP
 * folder. They prepare the phone side by writing project folders under MyApplication.projectPath.
 * Assertions check both the screen (the fragment in the account container, toasts, texts) and
 * Vendor's records.
 */
package com.dalvofen.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvofen.controller.fragment.FragmentAccount;
import com.dalvofen.controller.fragment.FragmentCloudBackup;
import com.dalvofen.controller.weight.Code;

import com.dalvofen.controller.application.MyApplication;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.bean.ListElement;
import com.dalvofen.controller.fragment.FragmentUpload;
import com.dalvofen.controller.fragment.LocalProjectFragment;
import com.dalvofen.controller.xml.PullBuildXMLService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Vendor;

/**
 * Account, register and cloud backup, shown in the main screen's account container as the start's
 * "fragment" verb shows them, against the vendor stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Gives each test a new folder that JUnit deletes afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Start s = new Start();
	private Vendor vendor;

	@Before
	public void open() throws Exception {
		vendor = Vendor.start("127.0.0.5", tmp.newFolder());
		LocalProjectFragment.projectList = null; // as in a new process: the console is not shown first
	}

	@After
	public void close() {
		s.close();
		vendor.stop();
	}

	/**
	 * Resolved through the Robolectric application, so it matches the text the app itself shows.
	 */
	private static String text(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private Object shown() {
		// Fragment currently in the account container, or null when it holds none.
		return s.top().getFragmentManager().findFragmentById(R.id.linearLayout_account);
	}

	private boolean toast(int id) {
		// Compares only with the latest toast, so an earlier match stops counting once another
		// toast appears.
		return text(id).equals(ShadowToast.getTextOfLatestToast());
	}

	private static String post(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setRequestMethod("POST");
		// Asserting 200 first makes a failed call fail here, not later in getInputStream.
		assertEquals(200, c.getResponseCode());
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	/** A user made on the stand-in, as the register screen makes one. */
	private void user(String name, String password) throws Exception {
		// Name and password go into the query unencoded, so callers pass values without spaces or
		// ampersands.
		post("http://www.signboard-service.example/Dalvofen/DalvofenUserAdd_api.aspx?Name=" + name + "&Password=" + password);
	}

	/** A local project as the app keeps one: a folder in XCloudData with its video and project XML. */
	private static File project(String name) throws Exception {
		File dir = new File(MyApplication.projectPath, name);
		dir.mkdirs();
		// This content is later compared byte for byte with the uploaded copy.
		Files.write(new File(dir, name + ".mp4").toPath(), ("video of " + name).getBytes());
		ImageProject p = new ImageProject();
		p.setProjectName(name);
		p.setListElement(new ArrayList<ListElement>());
		// try-with-resources closes the stream even if buildXML throws.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".xml"))) {
			new PullBuildXMLService().buildXML(p, out);
		}
		return dir;
	}

	private void logIn(String name, String password) {
		s.run("type et_username " + name);
		s.run("type et_passward " + password);
		// The confirm code is read when typing, so the form gets the value Code holds at that
		// moment.
		s.run("type editText_confirmCode " + Code.getInstance().getCode());
		s.run("click bt_login");
	}

	@Test
	public void registerThenLogIn() {
		s.launch();
		s.run("fragment fragment.FragmentAccount");
		s.run("click textView_regist");
		s.run("type et_username_regist shopkeeper");
		s.run("type et_password_regist secret1");
		s.run("type et_confirmpassword_regist secret1");
		s.run("type et_confirmcode_regist " + Code.getInstance().getCode());
		s.run("click button_regist");
		// After registering, the account screen returns, the make_alive toast is shown and Vendor
		// holds exactly one user.
		s.until("account screen", () -> shown() instanceof FragmentAccount);
		assertTrue(toast(R.string.make_alive));
		assertEquals(1, vendor.users().size());
		logIn("shopkeeper", "secret1");
		s.until("cloud backup", () -> shown() instanceof FragmentCloudBackup);
		// The title must be the goodevening string followed directly by the user name.
		s.until("welcome", () -> s.texts().contains("title: " + text(R.string.goodevening) + "shopkeeper"));
	}

	@Test
	public void aWrongPasswordIsRefused() throws Exception {
		// The user is made on Vendor directly, bypassing the register screen.
		user("shopkeeper", "secret1");
		s.launch();
		s.run("fragment fragment.FragmentAccount");
		logIn("shopkeeper", "secret2");
		s.until("refusal", () -> toast(R.string.wrong_name_or_password));
		// A refused login leaves the account screen in place.
		assertTrue(shown() instanceof FragmentAccount);
	}

	private String loggedIn() throws Exception {
		user("shopkeeper", "secret1");
		s.launch();
		s.run("fragment fragment.FragmentAccount");
		logIn("shopkeeper", "secret1");
		s.until("cloud backup", () -> shown() instanceof FragmentCloudBackup);
		// The first user is the one this helper made, and aLocalPlanIsUploaded uses its ID to look
		// up plan files.
		return vendor.users().get(0).ID;
	}

	private void addGroup(String name) {
		s.run("click linearLayout_addgroup");
		s.run("type edittext_dialog_creatgroup " + name);
		// The confirm button is found by its displayed text.
		s.run("click " + text(R.string.confirm_btn));
	}

	@Test
	public void groupsAreAddedOnceAndDeleted() throws Exception {
		loggedIn();
		addGroup("Shop");
		s.until("group", () -> s.texts().contains("group_name: Shop"));
		// A second group with the same name is refused, and Vendor still has one group.
		addGroup("Shop");
		s.until("refusal", () -> toast(R.string.samegroupname));
		assertEquals(1, vendor.groups().size());
		// Two materials are added on Vendor's side once the group exists.
		material(vendor.groups().get(0).ID, "promo");
		material(vendor.groups().get(0).ID, "sale");
		addGroup("Old");
		s.until("second group", () -> s.texts().contains("group_name: Old"));
		s.run("click group_name");
		s.until("material", () -> s.texts().contains("children_name: promo"));
		s.run("click children_cb");
		s.run("click linearLayout_delete");
		s.run("click " + text(R.string.yes));
		s.until("material gone", () -> !s.texts().contains("children_name: promo"));
		// Deleting keeps the record and sets IsShow to "0"; the material left alone stays "1".
		assertEquals("0", vendor.groups().get(0).Materials.get(0).IsShow);
		assertEquals("1", vendor.groups().get(0).Materials.get(1).IsShow);
		assertTrue(s.texts().contains("group_name: Shop"));
		s.run("click cb_layout");
		s.run("click linearLayout_delete");
		s.run("click " + text(R.string.yes));
		s.until("group gone", () -> !s.texts().contains("group_name: Shop"));
		// A group is deleted the same way: Shop stays first in Vendor's list with IsShow "0".
		assertEquals("0", vendor.groups().get(0).IsShow);
		assertTrue(s.texts().contains("group_name: Old"));
	}

	/** A material in a group of the stand-in, as FragmentUpload leaves one: its files on the FTP, then MaterialAdd. */
	private void material(String group, String name) throws Exception {
		// The files are written first so the URLs handed to MaterialAdd point at existing files.
		Files.write(new File(vendor.ftpFolder(), name + ".mp4").toPath(), (name + " video").getBytes());
		Files.write(new File(vendor.ftpFolder(), name + ".xml").toPath(), "<project/>".getBytes());
		String ftp = "http://www.vendor.example/Dalvofen/FTP/";
		// The check only needs the text "0" somewhere in the reply body.
		assertTrue(post("http://www.vendor.example/Dalvofen/Dalvofen_MaterialAdd_api.aspx?GroupingID=" + group + "&Material_Name=" + name
				+ "&Video_url=" + ftp + name + ".mp4&Xml_url=" + ftp + name + ".xml&VideoName=" + name + ".mp4&XmlName=" + name + ".xml").contains("0"));
	}

	@Test
	public void aMaterialIsDownloadedToThePhone() throws Exception {
		loggedInWithGroup();
		material(vendor.groups().get(0).ID, "promo");
		// The account screen is opened and logged in again after the material was added, so the
		// group shown comes after it exists.
		s.run("fragment fragment.FragmentAccount");
		logIn("shopkeeper", "secret1");
		s.until("group", () -> s.texts().contains("group_name: Shop"));
		s.run("click group_name");
		s.until("material", () -> s.texts().contains("children_name: promo"));
		// a file missing on the server: the download ends with a failure, and the next one completes
		File xml = new File(vendor.ftpFolder(), "promo.xml");
		// Moving the XML away makes the first download fail, and moving it back lets the second
		// one complete.
		assertTrue(xml.renameTo(new File(vendor.ftpFolder(), "promo.bak")));
		s.run("click imageView_childdownload");
		s.until("failure", () -> toast(R.string.failure));
		assertTrue(new File(vendor.ftpFolder(), "promo.bak").renameTo(xml));
		s.run("click imageView_childdownload");
		s.until("download", () -> toast(R.string.download_finish));
		File dir = new File(MyApplication.projectPath, "promo");
		// The downloaded bytes must equal what material wrote.
		assertEquals("promo video", new String(Files.readAllBytes(new File(dir, "promo.mp4").toPath())));
		assertEquals("<project/>", new String(Files.readAllBytes(new File(dir, "promo.xml").toPath())));
		// the phone's project list has it (under the folder of the app's first start: FragmentCloudBackup keeps that)
		assertEquals("promo", LocalProjectFragment.project_first.getDatas().get(0).getProname());
		assertTrue(LocalProjectFragment.project_first.getDatas().get(0).getProsrc().endsWith("/XCloudData/promo/promo.xml"));
	}

	/** The cloud with group Shop. */
	private void loggedInWithGroup() throws Exception {
		loggedIn();
		addGroup("Shop");
		s.until("group", () -> s.texts().contains("group_name: Shop"));
	}

	/** Group Shop's upload page, with the phone's ungrouped projects opened. */
	private void uploadPage() throws Exception {
		loggedInWithGroup();
		s.run("fragment fragment.FragmentAccount");
		logIn("shopkeeper", "secret1");
		s.until("group", () -> s.texts().contains("group_name: Shop"));
		s.run("click uploadimg");
		s.until("upload screen", () -> shown() instanceof FragmentUpload);
		s.run("click groupname_local");
	}

	@Test
	public void aLocalProjectIsUploadedToAGroup() throws Exception {
		project("shop & co"); // a space and an ampersand in the name
		uploadPage();
		s.until("local project", () -> s.texts().contains("localchildren_name: shop & co"));
		assertTrue(vendor.ftpFolder().delete()); // the cloud FTP answers 550 to changeDirectory
		s.run("click loaclimageView_childupload");
		// endsWith, because the failure toast has text before the upload_failure string.
		s.until("failure", () -> ShadowToast.getTextOfLatestToast().endsWith(text(R.string.upload_failure)));
		// The FTP folder comes back for the retry.
		assertTrue(vendor.ftpFolder().mkdir());
		s.run("click loaclimageView_childupload");
		s.until("upload", () -> toast(R.string.upload_finish));
		Vendor.Material m = vendor.groups().get(0).Materials.get(0);
		assertEquals("shop & co", m.Material_Name);
		// The stored video URL keeps the name's space and ampersand unencoded.
		assertEquals("http://www.vendor.example/Dalvofen/FTP/shop & co.mp4", m.Video_url);
		assertEquals("video of shop & co", new String(Files.readAllBytes(new File(vendor.ftpFolder(), "shop & co.mp4").toPath())));
		assertTrue(new File(vendor.ftpFolder(), "shop & co.xml").isFile());
	}

	@Test
	public void aLocalGroupIsUploadedToAGroup() throws Exception {
		project("shop");
		project("hall");
		uploadPage();
		s.until("local projects", () -> s.texts().contains("localchildren_name: shop") && s.texts().contains("localchildren_name: hall"));
		s.run("click uploadimg_local");
		s.until("upload", () -> toast(R.string.upload_finish));
		// Names are sorted so the check does not depend on upload order.
		assertEquals(List.of("hall", "shop"), vendor.groups().get(0).Materials.stream().map(m -> m.Material_Name).sorted().toList());
	}

	@Test
	public void aLocalPlanIsUploaded() throws Exception {
		// The plan file is in place before login, so it exists when the plan upload screen opens.
		new File(MyApplication.PLANXML_PATH).mkdirs();
		Files.write(new File(MyApplication.PLANXML_PATH, "hall.xml").toPath(), "<plan/>".getBytes());
		String id = loggedIn();
		s.run("click btn_uploadxml");
		s.run("click img_uploadplanxml");
		// Waits for a toast with exactly this literal text.
		s.until("upload", () -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));
		// Vendor keeps the plan files per user ID and file name.
		assertEquals("<plan/>", new String(vendor.planFiles(id).get("hall.xml")));
		s.run("click bt_back");
		// Back on the cloud screen, the plan is listed by its name without the .xml ending.
		s.until("cloud plan", () -> s.texts().contains("planxml_namestr: hall"));
	}
}
