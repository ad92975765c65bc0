package com.aldadex.general.cme.objects;

import java.sql.Timestamp;

/**
 * A self test the user has answered; sent to and read from the CME server with Gson, so the JSON
 * names are the field names.
 */
public class CMESelfTestAnswer {
	
	private String client;
	private String username;
	private int selfTestId;
	private Timestamp added;
	private Timestamp edited;
	
	public void setClient(String client) {
		this.client = client;
	}
	
	public void setUsername(String username) {
		this.username = username;
	}
	
	public int getSelfTestId() {
		return selfTestId;
	}
	
	public void setSelfTestId(int selfTestId) {
		this.selfTestId = selfTestId;
	}
	
	public Timestamp getAdded() {
		return added;
	}
	
	public void setAdded(Timestamp added) {
		this.added = added;
	}
	
	public void setEdited(Timestamp edited) {
		this.edited = edited;
	}
}
