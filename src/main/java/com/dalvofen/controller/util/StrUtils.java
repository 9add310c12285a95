package com.dalvofen.controller.util;

import com.dalvofen.controller.bean.WifiInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers: empty test, IPv4 address arithmetic for the router set-up (an address is
 * "body" + "end", e.g. "192.168.0." + 1), router page parsing and version comparison.
 */
public final class StrUtils {

	/** Gateway endings handed to slave routers: 1-99, below the DHCP pool (100-190). */
	private static final int IP_END_MIN = 1;
	private static final int IP_END_MAX = 99;

	private StrUtils() {
	}

	/** true for null, "" and text made only of white space. */
	public static boolean isNull(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** true when ip is a dotted-quad IPv4 address such as "192.168.0.1". */
	public static boolean ipIsCorrected(String ip) {
		if (ip == null) {
			return false;
		}
		String[] parts = ip.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	/** "192.168.0.1" gives "192.168.0.". */
	public static String getIpBody(String ip) {
		return ip.substring(0, ip.lastIndexOf('.') + 1);
	}

	/** "192.168.0.1" gives 1. */
	public static int getIpEnd(String ip) {
		return Integer.parseInt(ip.substring(ip.lastIndexOf('.') + 1).trim());
	}

	/** Body of mainIp with the end of ip: moves ip into the main router's subnet. */
	public static String changedHeadOfIp(String ip, String mainIp) {
		return getIpBody(mainIp) + getIpEnd(ip);
	}

	/** Body of ip with an end from getIpEndList() that differs from the end of mainIp. */
	public static String changedIpEnd(String ip, String mainIp) {
		return getIpBody(ip) + getEnd(getIpEnd(mainIp), getIpEndList());
	}

	/** The gateway endings that may be given to slave routers, in increasing order. */
	public static List<Integer> getIpEndList() {
		List<Integer> list = new ArrayList<Integer>();
		for (int i = IP_END_MIN; i <= IP_END_MAX; i++) {
			list.add(i);
		}
		return list;
	}

	/** Removes end from ipEndList (e.g. the main router's own ending). */
	public static void removeIpEnd(int end, List<Integer> ipEndList) {
		ipEndList.remove(Integer.valueOf(end));
	}

	/** The ending after end in ipEndList (wrapping round); the first one if end is not listed. */
	public static int getIpEnd(int end, List<Integer> ipEndList) {
		int index = ipEndList.indexOf(end);
		return ipEndList.get((index + 1) % ipEndList.size());
	}

	/** The first ending in ipEndList other than end. */
	public static int getEnd(int end, List<Integer> ipEndList) {
		for (int e : ipEndList) {
			if (e != end) {
				return e;
			}
		}
		return end;
	}

	/** How many times end occurs in endList (0 = free). */
	public static int isSame(int end, List<Integer> endList) {
		int count = 0;
		for (int e : endList) {
			if (e == end) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Plans the gateway of the slave router at cur_index: the main router's body with the slave's
	 * own ending, stored with setChangedIp. endList is filled with the endings already used by the
	 * main router and by the other slaves (their planned gateway, else their current one).
	 */
	public static void changedHeadOfIp(List<Integer> endList, List<WifiInfo> childList,
			WifiInfo parent, int cur_index) {
		endList.clear();
		endList.add(getIpEnd(parent.getRouter_ip()));
		for (int i = 0; i < childList.size(); i++) {
			if (i != cur_index) {
				endList.add(getIpEnd(gatewayOf(childList.get(i))));
			}
		}
		WifiInfo child = childList.get(cur_index);
		child.setChangedIp(changedHeadOfIp(child.getRouter_ip(), parent.getRouter_ip()));
	}

	/**
	 * true when no slave router other than the one named ssid has (or is planned to have) a
	 * gateway with the same ending as ip.
	 */
	public static boolean checkedIp(String ssid, String ip, List<WifiInfo> childList) {
		int end = getIpEnd(ip);
		for (WifiInfo child : childList) {
			if (child.getSSID() != null && child.getSSID().equals(ssid)) {
				continue;
			}
			String gateway = gatewayOf(child);
			if (!isNull(gateway) && getIpEnd(gateway) == end) {
				return false;
			}
		}
		return true;
	}

	private static String gatewayOf(WifiInfo child) {
		return isNull(child.getChangedIp()) ? child.getRouter_ip() : child.getChangedIp();
	}

	/**
	 * Reads the SSID from the router's wireless_basic.asp page: the first quoted text after
	 * "ssid000" (e.g. var ssid000 = "Tenda_1A2B3C";). "" when there is none.
	 */
	public static String getSSID000(String page) {
		int i = page.indexOf("ssid000");
		if (i < 0) {
			return "";
		}
		int start = i + "ssid000".length();
		while (start < page.length() && page.charAt(start) != '"' && page.charAt(start) != '\'') {
			start++;
		}
		if (start >= page.length()) {
			return "";
		}
		int end = page.indexOf(page.charAt(start), start + 1);
		return end < 0 ? "" : page.substring(start + 1, end);
	}

	/**
	 * Splits the router's WDSScan reply into its fields (SSID, MAC, channel, security, ... per
	 * network), which are separated by tabs and line breaks.
	 */
	public static List<String> getWifiHotsInfos(String reply) {
		List<String> list = new ArrayList<String>();
		if (reply != null) {
			for (String field : reply.split("[\t\r\n]+")) {
				if (field.length() > 0) {
					list.add(field);
				}
			}
		}
		return list;
	}

	/** Removes every space, tab and line break; null gives "". */
	public static String replaceBlank(String s) {
		return s == null ? "" : s.replaceAll("\\s", "");
	}

	/**
	 * Update state of a screen (see AdapterUpdate): 0 screen version unknown, 3 screen already
	 * has the newest version, 1 the server has a newer package than the downloaded one
	 * (download), 2 the downloaded package is newer than the screen (install). Versions look like
	 * "v5.1.10"; text without numbers (e.g. "noexit") counts as 0.
	 */
	public static int getNewVersion(String serverVersion, String localVersion, String screenVersion) {
		if (compareVersion(screenVersion, "v0.0.0") <= 0) {
			return 0;
		}
		if (compareVersion(screenVersion, serverVersion) >= 0
				&& compareVersion(screenVersion, localVersion) >= 0) {
			return 3;
		}
		if (compareVersion(serverVersion, localVersion) > 0) {
			return 1;
		}
		return 2;
	}

	/** Compares the numbers of two versions part by part ("v5.1.10" > "v5.1.9"). */
	private static int compareVersion(String a, String b) {
		String[] pa = versionParts(a);
		String[] pb = versionParts(b);
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			long x = i < pa.length ? Long.parseLong(pa[i]) : 0;
			long y = i < pb.length ? Long.parseLong(pb[i]) : 0;
			if (x != y) {
				return x < y ? -1 : 1;
			}
		}
		return 0;
	}

	private static String[] versionParts(String v) {
		String digits = v == null ? "" : v.replaceAll("[^0-9.]", "").replaceAll("^\\.+|\\.+$", "");
		return digits.length() == 0 ? new String[0] : digits.split("\\.+");
	}
}
