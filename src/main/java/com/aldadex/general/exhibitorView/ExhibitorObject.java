package com.aldadex.general.exhibitorView;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.io.Serializable;

/**
 * One exhibitor of exhibitors.plist, or one row of an info list (about.plist and the like), whose
 * type tells what a tap opens and whose room then names the file, url or form. The plist keys are
 * named after the fields.
 */
public class ExhibitorObject extends PlistObject implements Serializable {
	
	private String id = "";
	private String type = "";
	private String title = "";
	private String room = "";
	private String roomId = "";
	private String logo = "";
	private String miniLogo = "";
	private String e_info = "";
	private String extraInfo = "";
	private String keywords = "";
	
	public ExhibitorObject() {
	}
	
	public ExhibitorObject(NSDictionary dic) {
		id = getStringFromDic("id", dic);
		type = getStringFromDic("type", dic);
		title = getStringFromDic("title", dic);
		room = getStringFromDic("room", dic);
		roomId = getStringFromDic("roomId", dic);
		logo = getStringFromDic("logo", dic);
		miniLogo = getStringFromDic("miniLogo", dic);
		e_info = getStringFromDic("e_info", dic);
		extraInfo = getStringFromDic("extraInfo", dic);
		keywords = getStringFromDic("keywords", dic);
	}
	
	public String getId() {
		return id;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getRoom() {
		return room;
	}
	
	public String getRoomId() {
		return roomId;
	}
	
	public String getLogo() {
		return logo;
	}
	
	public String getMiniLogo() {
		return miniLogo;
	}
	
	public String getE_info() {
		return e_info;
	}
	
	public void setE_info(String e_info) {
		this.e_info = e_info;
	}
	
	public String getExtraInfo() {
		return extraInfo;
	}
	
	public String getKeywords() {
		return keywords;
	}
	
	/**
	 * The same exhibitor: the same id.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof ExhibitorObject && ((ExhibitorObject) o).id.equals(id);
	}
	
	/**
	 * Whether everything but the id is the same too.
	 */
	public boolean otherAttributesEqual(ExhibitorObject eo) {
		return type.equals(eo.type)
				&& title.equals(eo.title)
				&& room.equals(eo.room)
				&& roomId.equals(eo.roomId)
				&& logo.equals(eo.logo)
				&& miniLogo.equals(eo.miniLogo)
				&& e_info.equals(eo.e_info)
				&& extraInfo.equals(eo.extraInfo)
				&& keywords.equals(eo.keywords);
	}
}
