/*
 * Replacement for ftp4j's FTPFile, written from this app's calls: one entry of FTPClient.list(),
 * of which the app reads only the name.
 */
package it.sauronsoftware.ftp4j;

public class FTPFile {

	private final String name;

	FTPFile(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
