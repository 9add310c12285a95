/*
 * Writes UTF-8 XML documents through Android's pull serializer: one lists server IP strings under
 * an ip root, the other describes a screen's routers and their LED device IPs under a LEDS root.
 * Each builder writes a numberip header holding a count, then one play element per list entry,
 * filling every leaf element through setValue. Both builders end the document and then close the
 * caller's stream, so that stream cannot be written to afterwards.
 */
package com.dalvofen.controller.xml;

import android.util.Log;
import android.util.Xml;

import com.dalvofen.controller.bean.IpBean;
import com.dalvofen.controller.bean.WifiInfo;
import com.dalvofen.controller.util.Logger;

import java.io.OutputStream;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class BuildeXml {
	/**
	 * 根据服务器ip的list,生成xml文件
	 * 
	 * @param iplist
	 * @param outputStream
	 *            xml生成位置的输出流
	 * @throws Exception
	 */

	public void buildXML(IpBean iplist, OutputStream outputStream) throws Exception {
		// 使用pull获得xml的序列化器
		XmlSerializer xmlSerializer = Xml.newSerializer();
		xmlSerializer.setOutput(outputStream, "utf-8");
		xmlSerializer.startDocument("utf-8", true);
		xmlSerializer.startTag(null, "ip");

		xmlSerializer.startTag(null, "numberip");

		setValue(xmlSerializer, "explanation", null);
		// The count is the list size, so three IPs give num 3, matching the number of play
		// elements written by the loop below.
		setValue(xmlSerializer, "num", iplist.getIpList().size() + "");
		Log.d("as", "num=" + (iplist.getIpList().size()));
		xmlSerializer.endTag(null, "numberip");
		for (int i = 0; i < iplist.getIpList().size(); i++) {
			xmlSerializer.startTag(null, "play");
			setValue(xmlSerializer, "explanation", null);
			// Each entry is cast to String, so a list element of any other type throws
			// ClassCastException here.
			setValue(xmlSerializer, "data", (String) iplist.getIpList().get(i));
			xmlSerializer.endTag(null, "play");
		}
		xmlSerializer.endTag(null, "ip");
		Logger.d("tag", "endTag");
		xmlSerializer.endDocument();// 根节点的完结，与startDocument对应
		outputStream.close();

	}

	/**
	 * 根据屏幕的wifi列表,生成xml文件
	 * 
	 * @param wifiList
	 * @param outputStream
	 *            xml生成位置的输出流
	 * @param screenName
	 * @throws Exception
	 */

	public void buildScreenPlanXML(List<WifiInfo> wifiList, OutputStream outputStream, String screenName) throws Exception {

		XmlSerializer xmlSerializer = Xml.newSerializer();
		xmlSerializer.setOutput(outputStream, "utf-8");
		xmlSerializer.startDocument("utf-8", true);
		xmlSerializer.startTag(null, "LEDS");

		xmlSerializer.startTag(null, "numberip");

		setValue(xmlSerializer, "explanation", null);
		setValue(xmlSerializer, "name", screenName);
		setValue(xmlSerializer, "num", wifiList.size() + "");
		xmlSerializer.endTag(null, "numberip");
		for (int i = 0; i < wifiList.size(); i++) {
			xmlSerializer.startTag(null, "play");
			setValue(xmlSerializer, "explanation", null);
			setValue(xmlSerializer, "dataip", wifiList.get(i).getRouter_ip());
			setValue(xmlSerializer, "dataname", wifiList.get(i).getSSID());
			setValue(xmlSerializer, "datapassword", wifiList.get(i).getPassword());
			setValue(xmlSerializer, "dataledip", wifiList.get(i).getDeviceIp());

			// The main-router flag is written as 1 or 0, not as true or false.
			int isMain = wifiList.get(i).isMainRouter() ? 1 : 0;
			setValue(xmlSerializer, "dataid", isMain + "");
			xmlSerializer.endTag(null, "play");
		}
		xmlSerializer.endTag(null, "LEDS");
		xmlSerializer.endDocument();// 根节点的完结，与startDocument对应
		outputStream.close();

	}

	private void setValue(XmlSerializer xmlSerializer, String TagName, String data) throws Exception {

		xmlSerializer.startTag(null, TagName);
		// Null and empty text both yield an empty element, so explanation tags are always present
		// but blank.
		if (data == null || data.equals("")) {
			xmlSerializer.text("");
		} else {
			xmlSerializer.text(data);
		}

		xmlSerializer.endTag(null, TagName);

	}

}
