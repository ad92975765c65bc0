package com.aldadex.general.objects;

import java.io.Serializable;

/**
 * A document kept in "my documents" (myDocuments.txt): the path of its file.
 */
public class Presentation implements Serializable {
	
	private String filename = "";
	
	public String getFilename() {
		return filename;
	}
}
