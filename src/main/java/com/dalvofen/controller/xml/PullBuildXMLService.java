/*
 * Writes project data as UTF-8 XML to a caller-supplied OutputStream, using Android's pull
 * XmlSerializer. buildXML and buildViodeXML write the same project document: a name, a text block,
 * a master screen frame, an optional music block, then one material list per list element. The
 * only difference is that buildXML writes a direction element for each item and buildViodeXML does
 * not. buildGroupXML writes a separate playlist document. Every value element goes through
 * setValue, and each public method ends the document and then closes the stream it was given.
 */
package com.dalvofen.controller.xml;

import android.util.Xml;

import com.dalvofen.controller.bean.GroupList;
import com.dalvofen.controller.bean.ImageProject;
import com.dalvofen.controller.bean.ListElement;
import com.dalvofen.controller.bean.PlayListElement;
import com.dalvofen.controller.bean.XImage;
import com.dalvofen.controller.util.Logger;

import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

/**
 * 创建节目单节点的服务类
 */
public class PullBuildXMLService {
	/**
	 * These values are the tag names that appear in every document written here, so changing a
	 * value changes the output format; the Java constant names themselves never reach the XML.
	 */
	private final static String PROTECT_NAME = "projectName";
	private final static String TEXTCONTENT = "textContent";
	private final static String TEXTFONTSIZE = "textFontSize";
	private final static String TEXTXFONTNAME = "textFontName";
	private final static String TEXTXCONTENT = "textX";
	private final static String TEXTXCONTENT_1 = "textY";
	private final static String TEXTXCONTENT_2 = "textW";
	private final static String TEXTXCONTENT_3 = "textH";
	private final static String TEXTRCOLOR = "textRColor";
	private final static String TEXTGCOLOR = "textGColor";
	private final static String TEXTBCOLOR = "textBColor";
	private final static String TEXTBACKGROUNDRCOLOR = "textBackgroundRColor";
	private final static String TEXTBACKGROUNDGCOLOR = "textBackgroundGColor";
	private final static String TEXTBACKGROUNDBCOLOR = "textBackgroundBColor";
	private final static String TEXTBACKGROUNDALPHA = "textBackgroundAlpha";
	private final static String TEXTROLLINGSPEED = "textRollingSpeed";
	private final static String PROJECTMUSICELEMENT = "projectMusicElement";
	private final static String MUSICNAME = "musicName";
	private final static String MIUSICDURATION = "musicDuration";
	private final static String MUSICVOLUME = "musicVolume";
	private final static String MATERIAKLISTELEMENT = "materialListElement";
	private final static String KEY = "key";
	private final static String ITEMINDEX = "itemIndex";
	private final static String DURATION = "duration";
	private final static String DIRECTION = "direction";
	private final static String FIKENAME = "filename";
	private final static String FIKETYPE = "filetype";
	private final static String ANGLE = "angle";
	private final static String ALPHA = "alpha";
	private final static String X = "x";
	private final static String Y = "y";
	private final static String W = "w";
	private final static String H = "h";
	private final static String TEXT = "text";
	private final static String MASTERSCREENFRAME = "masterScreenFrame";
	private final static String MASTERSCREENFRAMEX = "masterScreenX";
	private final static String MASTERSCREENFRAMEY = "masterScreenY";
	private final static String MASTERSCREENFRAMEW = "masterScreenW";
	private final static String MASTERSCREENFRAMEH = "masterScreenH";
	private final static String PROJECT = "project";
	/**
	 * Wraps one image item inside a materialListElement; one is written per XImage in a list.
	 */
	private static final String LISTITEMELEMENT = "listItemElement";

	/**
	 * 根据图片节目单构建节目单xml
	 * 
	 * @param imageProject
	 *            节目单
	 * @param out
	 *            XML 输出流
	 */
	public void buildXML(ImageProject imageProject, OutputStream out)
			throws Exception {
		// A new serializer is created on each call, so the service keeps no state between
		// documents and one instance can build several in turn.
		XmlSerializer serializer = Xml.newSerializer();
		// The encoding passed to setOutput matches the one declared in startDocument; the true
		// flag adds standalone='yes' to the XML declaration.
		serializer.setOutput(out, "utf-8");
		serializer.startDocument("utf-8", true);
		serializer.startTag(null, PROJECT);
		// A null imageProject throws here, after the declaration and the opening project tag have
		// already been written to out, and out is not closed.
		setValue(serializer, PROTECT_NAME, imageProject.getProjectName());
		// 保存字幕节点
		serializer.startTag(null, TEXT);
		// Text fields are written unconditionally: a null or empty getter result still produces
		// its element, with no content, through setValue.
		setValue(serializer, TEXTCONTENT, imageProject.getTextContent());
		setValue(serializer, TEXTRCOLOR, imageProject.getTextRColor());
		setValue(serializer, TEXTGCOLOR, imageProject.getTextGColor());
		setValue(serializer, TEXTBCOLOR, imageProject.getTextBColor());
		setValue(serializer, TEXTBACKGROUNDRCOLOR,
				imageProject.getTextBackgroundRColor());
		setValue(serializer, TEXTBACKGROUNDGCOLOR,
				imageProject.getTextBackgroundGColor());
		setValue(serializer, TEXTBACKGROUNDBCOLOR,
				imageProject.getTextBackgroundBColor());
		setValue(serializer, TEXTBACKGROUNDALPHA,
				imageProject.getTextBackgroundAlpha());
		setValue(serializer, TEXTFONTSIZE, imageProject.getTextFontSize());
		setValue(serializer, TEXTROLLINGSPEED,
				imageProject.getTextRollingSpeed());
		setValue(serializer, TEXTXFONTNAME, imageProject.getTextFontName());
		setValue(serializer, TEXTXCONTENT, imageProject.getTextX());
		setValue(serializer, TEXTXCONTENT_1, imageProject.getTextY());
		setValue(serializer, TEXTXCONTENT_2, imageProject.getTextW());
		setValue(serializer, TEXTXCONTENT_3, imageProject.getTextH());
		serializer.endTag(null, TEXT);

		 // Unlike the text fields, each frame value is written only when it is non-null and
		 // non-empty. For example, x="0", y="", w=null, h="1080" yields only masterScreenX and
		 // masterScreenH children.
		 String x  = imageProject.getMasterScreenX();
		 String y = imageProject.getMasterScreenY();
		 String w = imageProject.getMasterScreenW();
		 String h = imageProject.getMasterScreenH();
		// 保存masterscreenframe节点
		serializer.startTag(null, MASTERSCREENFRAME);
		if (x != null && !x.equals("")) {
			setValue(serializer, MASTERSCREENFRAMEX, x);
		}
		if (y != null && !y.equals("")) {
			setValue(serializer, MASTERSCREENFRAMEY, y);
		}
		if (w != null && !w.equals("")) {
			setValue(serializer, MASTERSCREENFRAMEW, w);
		}
		if (h != null && !h.equals("")) {
			setValue(serializer, MASTERSCREENFRAMEH, h);
		}

		// Closed even when none of the four values were written, which leaves an empty
		// masterScreenFrame element in the output.
		serializer.endTag(null, MASTERSCREENFRAME);
		// 保存音乐节点
		if (imageProject.getMusicName() != null) {
			// Reached only when getMusicName() is non-null; an empty name still writes the whole
			// block. The musicDuration value comes from getPlayTime(), not from a separate music
			// field.
			serializer.startTag(null, PROJECTMUSICELEMENT);
			setValue(serializer, MUSICNAME, imageProject.getMusicName());
			setValue(serializer, MIUSICDURATION, imageProject.getPlayTime());
			setValue(serializer, MUSICVOLUME, imageProject.getMusicVolume());
			serializer.endTag(null, PROJECTMUSICELEMENT);
		}

		// 保存文件列表节点
		List<ListElement> listElement = imageProject.getListElement();

		// Elements are written in list order; a null list from getListElement() throws here
		// mid-document.
		Iterator<ListElement> iterElement = listElement.iterator();
		while (iterElement.hasNext()) {
			ListElement le = iterElement.next();
			// Every list element opens a materialListElement, but only keys "1004" and "1006" get
			// content. Key "1005", for example, yields an empty element with no key child. A null
			// key throws on the equals call.
			serializer.startTag(null, MATERIAKLISTELEMENT);
			if (le.getKey().equals("1004")) {
				// The key is written before any item, so it is always the first child of its
				// material list.
				setValue(serializer, KEY, le.getKey());
				List<XImage> list = le.getImageList();
				// A null image list throws here; an empty one writes the key with no items.
				Iterator<XImage> iter = list.iterator();
				while (iter.hasNext()) {
					XImage image = iter.next();
					serializer.startTag(null, LISTITEMELEMENT);
					// Item fields are written in a fixed order: index, duration, direction, file,
					// type, angle, alpha, then the x/y/w/h box.
					setValue(serializer, ITEMINDEX, image.getItemIndex());
					setValue(serializer, DURATION, image.getDuration());
					setValue(serializer, DIRECTION, image.getDirection());
					setValue(serializer, FIKENAME, image.getFilename());
					setValue(serializer, FIKETYPE, image.getFiletype());
					setValue(serializer, ANGLE, image.getAngle());
					setValue(serializer, ALPHA, image.getAlpha());
					setValue(serializer, X, image.getX());
					setValue(serializer, Y, image.getY());
					setValue(serializer, W, image.getW());
					setValue(serializer, H, image.getH());
					serializer.endTag(null, LISTITEMELEMENT);
				}
			} else if (le.getKey().equals("1006")) {
				// Writes the same eleven fields in the same order as the "1004" branch, plus a
				// debug log of each item's direction.
				setValue(serializer, KEY, le.getKey());
				List<XImage> list = le.getImageList();
				Iterator<XImage> iter = list.iterator();
				while (iter.hasNext()) {
					XImage image = iter.next();
					serializer.startTag(null, LISTITEMELEMENT);
					setValue(serializer, ITEMINDEX, image.getItemIndex());
					setValue(serializer, DURATION, image.getDuration());
					// String concatenation means a null direction is logged as "DIRECTION : null",
					// and the element is still written empty below.
					Logger.d("builder", "DIRECTION : "+image.getDirection());
					setValue(serializer, DIRECTION, image.getDirection());
					setValue(serializer, FIKENAME, image.getFilename());
					setValue(serializer, FIKETYPE, image.getFiletype());
					setValue(serializer, ANGLE, image.getAngle());
					setValue(serializer, ALPHA, image.getAlpha());
					setValue(serializer, X, image.getX());
					setValue(serializer, Y, image.getY());
					setValue(serializer, W, image.getW());
					setValue(serializer, H, image.getH());
					serializer.endTag(null, LISTITEMELEMENT);
				}
			}
			// Closes the material list whichever branch ran, so the start and end tags always pair
			// up.
			serializer.endTag(null, MATERIAKLISTELEMENT);
		}
		serializer.endTag(null, PROJECT);
		// endDocument closes any still-open tags and flushes buffered output before the stream is
		// closed.
		serializer.endDocument();
		// Closes the caller's stream, so out cannot be written again afterwards. Any exception
		// thrown earlier skips this line and leaves out open.
		out.close();
	}
	/**
	 * 保存视频节目单
	 * @param imageProject
	 * @param out
	 * @throws Exception
	 */
	public void buildViodeXML(ImageProject imageProject, OutputStream out)
			throws Exception {
		// Builds the same document as buildXML, field for field, except that no item in either
		// list branch carries a direction element.
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(out, "utf-8");
		serializer.startDocument("utf-8", true);
		serializer.startTag(null, PROJECT);
		setValue(serializer, PROTECT_NAME, imageProject.getProjectName());
		// 保存字幕节点
		serializer.startTag(null, TEXT);
		setValue(serializer, TEXTCONTENT, imageProject.getTextContent());
		setValue(serializer, TEXTRCOLOR, imageProject.getTextRColor());
		setValue(serializer, TEXTGCOLOR, imageProject.getTextGColor());
		setValue(serializer, TEXTBCOLOR, imageProject.getTextBColor());
		setValue(serializer, TEXTBACKGROUNDRCOLOR,
				imageProject.getTextBackgroundRColor());
		setValue(serializer, TEXTBACKGROUNDGCOLOR,
				imageProject.getTextBackgroundGColor());
		setValue(serializer, TEXTBACKGROUNDBCOLOR,
				imageProject.getTextBackgroundBColor());
		setValue(serializer, TEXTBACKGROUNDALPHA,
				imageProject.getTextBackgroundAlpha());
		setValue(serializer, TEXTFONTSIZE, imageProject.getTextFontSize());
		setValue(serializer, TEXTROLLINGSPEED,
				imageProject.getTextRollingSpeed());
		setValue(serializer, TEXTXFONTNAME, imageProject.getTextFontName());
		setValue(serializer, TEXTXCONTENT, imageProject.getTextX());
		setValue(serializer, TEXTXCONTENT_1, imageProject.getTextY());
		setValue(serializer, TEXTXCONTENT_2, imageProject.getTextW());
		setValue(serializer, TEXTXCONTENT_3, imageProject.getTextH());
		serializer.endTag(null, TEXT);

		 String x  = imageProject.getMasterScreenX();
		 String y = imageProject.getMasterScreenY();
		 String w = imageProject.getMasterScreenW();
		 String h = imageProject.getMasterScreenH();
		// 保存masterscreenframe节点
		serializer.startTag(null, MASTERSCREENFRAME);
		if (x != null && !x.equals("")) {
			setValue(serializer, MASTERSCREENFRAMEX, x);
		}
		if (y != null && !y.equals("")) {
			setValue(serializer, MASTERSCREENFRAMEY, y);
		}
		if (w != null && !w.equals("")) {
			setValue(serializer, MASTERSCREENFRAMEW, w);
		}
		if (h != null && !h.equals("")) {
			setValue(serializer, MASTERSCREENFRAMEH, h);
		}

		serializer.endTag(null, MASTERSCREENFRAME);
		// 保存音乐节点
		if (imageProject.getMusicName() != null) {
			serializer.startTag(null, PROJECTMUSICELEMENT);
			setValue(serializer, MUSICNAME, imageProject.getMusicName());
			setValue(serializer, MIUSICDURATION, imageProject.getPlayTime());
			setValue(serializer, MUSICVOLUME, imageProject.getMusicVolume());
			serializer.endTag(null, PROJECTMUSICELEMENT);
		}

		// 保存文件列表节点
		List<ListElement> listElement = imageProject.getListElement();

		Iterator<ListElement> iterElement = listElement.iterator();
		while (iterElement.hasNext()) {
			ListElement le = iterElement.next();
			serializer.startTag(null, MATERIAKLISTELEMENT);
			if (le.getKey().equals("1004")) {
				setValue(serializer, KEY, le.getKey());
				List<XImage> list = le.getImageList();
				Iterator<XImage> iter = list.iterator();
				while (iter.hasNext()) {
					XImage image = iter.next();
					serializer.startTag(null, LISTITEMELEMENT);
					setValue(serializer, ITEMINDEX, image.getItemIndex());
					setValue(serializer, DURATION, image.getDuration());
					// No direction element is written here, unlike the matching "1004" branch of
					// buildXML.
					setValue(serializer, FIKENAME, image.getFilename());
					setValue(serializer, FIKETYPE, image.getFiletype());
					setValue(serializer, ANGLE, image.getAngle());
					setValue(serializer, ALPHA, image.getAlpha());
					setValue(serializer, X, image.getX());
					setValue(serializer, Y, image.getY());
					setValue(serializer, W, image.getW());
					setValue(serializer, H, image.getH());
					serializer.endTag(null, LISTITEMELEMENT);
				}
			} else if (le.getKey().equals("1006")) {
				setValue(serializer, KEY, le.getKey());
				List<XImage> list = le.getImageList();
				Iterator<XImage> iter = list.iterator();
				while (iter.hasNext()) {
					XImage image = iter.next();
					serializer.startTag(null, LISTITEMELEMENT);
					setValue(serializer, ITEMINDEX, image.getItemIndex());
					setValue(serializer, DURATION, image.getDuration());
					// Direction is logged but never written to this document.
					Logger.d("builder", "DIRECTION : "+image.getDirection());
					setValue(serializer, FIKENAME, image.getFilename());
					setValue(serializer, FIKETYPE, image.getFiletype());
					setValue(serializer, ANGLE, image.getAngle());
					setValue(serializer, ALPHA, image.getAlpha());
					setValue(serializer, X, image.getX());
					setValue(serializer, Y, image.getY());
					setValue(serializer, W, image.getW());
					setValue(serializer, H, image.getH());
					serializer.endTag(null, LISTITEMELEMENT);
				}
			}
			serializer.endTag(null, MATERIAKLISTELEMENT);
		}
		serializer.endTag(null, PROJECT);
		serializer.endDocument();
		// As in buildXML, the caller's stream is closed here only on success.
		out.close();
	}
	/**
	 * 保存装包曲表
	 * 
	 * @param groupList
	 *            装包节目单
	 * @param out
	 *            XML 输出流
	 * @throws Exception
	 */
	public void buildGroupXML(GroupList groupList, OutputStream out)
			throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(out, "utf-8");
		serializer.startDocument("utf-8", true);
		// The root is "playlist", and its tag names are literals rather than class constants.
		serializer.startTag(null, "playlist");
		// The list name is written first, before any playlistElement.
		setValue(serializer, "playlistname", groupList.getPalyListName());
		List<PlayListElement> list = groupList.getElementList();
		// One playlistElement is written per entry, in list order; a null element list throws.
		Iterator<PlayListElement> iter = list.iterator();
		while (iter.hasNext()) {
			PlayListElement listElement = iter.next();
			serializer.startTag(null, "playlistElement");
			// Each entry holds its index followed by its file path; null values become empty
			// elements.
			setValue(serializer, "playlistindex",
					listElement.getPlayListIndex());
			setValue(serializer, "filepath", listElement.getFilePath());
			serializer.endTag(null, "playlistElement");
		}
		serializer.endTag(null, "playlist");
		serializer.endDocument();
		// Closes the caller's stream once the playlist document is complete.
		out.close();
	}
	/**
	 * 在XML中添加一个新元素和下面的text值
	 * @param serializer
	 * @param text_Element
	 * @param text
	 * @throws Exception
	 */
	private void setValue(XmlSerializer serializer, String text_Element,
			String text) throws Exception {
		// Every call writes a matched start and end tag, so callers never have to balance tags for
		// single values.
		serializer.startTag(null, text_Element);
		if (text != null && !text.equals("")) {
			// Non-empty text is escaped by the serializer; for example, "a<b" is written as
			// "a&lt;b".
			serializer.text(text);
		} else {
			// Null and empty input take this branch alike, so both produce the element with no
			// content rather than dropping it.
			serializer.text("");
		}

		serializer.endTag(null, text_Element);
	}

}
