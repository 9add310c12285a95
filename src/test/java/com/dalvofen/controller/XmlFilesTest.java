/*
 * Writes project, playlist and plan XML files with PullBuildXMLService and BuildeXml into a
 * temporary folder, then parses each back with DomXML and compares fields. Each round trip is run
 * twice, once with entries and once with none, to show that an empty list survives writing and
 * reading. A last test checks MD5 against a known digest.
 */
package com.dalvofen.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalvofen.controller.bean.GroupList;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.bean.ListElement;
import com.dalvofen.controller.bean.PlayListElement;
import com.dalvofen.controller.bean.WifiInfo;
import com.dalvofen.controller.bean.XImage;
import com.dalvofen.controller.util.MD5;
import com.dalvofen.controller.xml.BuildeXml;
import com.dalvofen.controller.xml.DomXML;
import com.dalvofen.controller.xml.PullBuildXMLService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The files that the publish jobs upload: a project XML, playlist.xml and a plan XML, written and read back. */
@RunWith(RobolectricTestRunner.class)
public class XmlFilesTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds a project named shop whose images get index 0, 1, … and a duration of 5; they sit in
	 * one ListElement keyed 1004, which is left out when no names are given, so project() has an
	 * empty list.
	 */
	private ImageProject project(String... names) {
		ImageProject p = new ImageProject();
		p.setProjectName("shop");
		List<XImage> images = new ArrayList<XImage>();
		for (int i = 0; i < names.length; i++) {
			XImage x = new XImage();
			x.setItemIndex("" + i);
			x.setFilename(names[i]);
			x.setDuration("5");
			images.add(x);
		}
		ListElement le = new ListElement();
		le.setKey("1004");
		le.setImageList(images);
		List<ListElement> list = new ArrayList<ListElement>();
		if (names.length > 0)
			list.add(le);
		p.setListElement(list);
		return p;
	}

	@Test
	public void projectXmlRoundTrip() throws Exception {
		// Both files go through disk, so the parser reads exactly what the builder wrote.
		File f = tmp.newFile("shop.xml");
		new PullBuildXMLService().buildXML(project("a.jpg", "b.jpg"), new FileOutputStream(f));
		ImageProject back = new DomXML().parserXmlForPjc(f.getPath()).get(0);
		assertEquals("shop", back.getProjectName());
		List<XImage> images = back.getListElement().get(0).getImageList();
		assertEquals(2, images.size());
		assertEquals("a.jpg", images.get(0).getFilename());
		assertEquals("b.jpg", images.get(1).getFilename());
		assertEquals("5", images.get(1).getDuration());

		File empty = tmp.newFile("empty.xml");
		new PullBuildXMLService().buildXML(project(), new FileOutputStream(empty));
		// An empty project still parses into one project that keeps its name.
		back = new DomXML().parserXmlForPjc(empty.getPath()).get(0);
		assertEquals("shop", back.getProjectName());
		assertTrue(back.getListElement().isEmpty());
	}

	/**
	 * Each entry's index is its position as text, so the second path gets "1".
	 */
	private GroupList playlist(String... paths) {
		GroupList g = new GroupList();
		g.setPalyListName("playlist");
		List<PlayListElement> list = new ArrayList<PlayListElement>();
		for (int i = 0; i < paths.length; i++) {
			PlayListElement e = new PlayListElement();
			e.setPlayListIndex("" + i);
			e.setFilePath(paths[i]);
			list.add(e);
		}
		g.setElementList(list);
		return g;
	}

	@Test
	public void playlistRoundTrip() throws Exception {
		File f = tmp.newFile("playlist.xml");
		new PullBuildXMLService().buildGroupXML(playlist("p1.xml", "p2.xml"), new FileOutputStream(f));
		GroupList back = new DomXML().parserXmlForGroupPjc(f.getPath()).get(0);
		assertEquals("playlist", back.getPalyListName());
		assertEquals(2, back.getElementList().size());
		assertEquals("1", back.getElementList().get(1).getPlayListIndex());
		assertEquals("p2.xml", back.getElementList().get(1).getFilePath());

		File empty = tmp.newFile("empty.xml");
		new PullBuildXMLService().buildGroupXML(playlist(), new FileOutputStream(empty));
		// An empty playlist still parses to one GroupList, with no entries.
		assertTrue(new DomXML().parserXmlForGroupPjc(empty.getPath()).get(0).getElementList().isEmpty());
	}

	@Test
	public void planXmlRoundTrip() throws Exception {
		// Two routers; only the first is main, so the flag is checked both ways.
		List<WifiInfo> routers = new ArrayList<WifiInfo>();
		for (int i = 0; i < 2; i++) {
			WifiInfo w = new WifiInfo();
			w.setSSID("router" + i);
			w.setRouter_ip("127.0.0.1" + i);
			w.setPassword("pass" + i);
			w.setMainRouter(i == 0);
			routers.add(w);
		}
		File f = tmp.newFile("plan.xml");
		new BuildeXml().buildScreenPlanXML(routers, new FileOutputStream(f), "plan");
		List<WifiInfo> back = new DomXML().parserXmlForGroupPlan(f.getPath());
		assertEquals(2, back.size());
		assertEquals("router1", back.get(1).getSSID());
		assertEquals("127.0.0.11", back.get(1).getRouter_ip());
		assertTrue(back.get(0).isMainRouter());
		assertTrue(!back.get(1).isMainRouter());

		File empty = tmp.newFile("empty.xml");
		new BuildeXml().buildScreenPlanXML(new ArrayList<WifiInfo>(), new FileOutputStream(empty), "plan");
		// Unlike the project and playlist parsers, an empty plan reads back as an empty list.
		assertTrue(new DomXML().parserXmlForGroupPlan(empty.getPath()).isEmpty());
	}

	@Test
	public void md5OfKnownInput() {
		// The well-known MD5 digest of "abc", as lowercase hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5.getMD5("abc"));
	}
}
