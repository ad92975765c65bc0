package com.aldadex.general.objects;

import com.dd.plist.NSDictionary;

/**
 * One room of map_info.plist: its id, the id of the map it is on, and its short and full name.
 * The plist keys are named after the fields.
 */
public class MapRoomObject extends PlistObject {
	
	private String id = "";
	private String mapId = "";
	private String room = "";
	private String roomFull = "";
	
	public MapRoomObject() {
	}
	
	public MapRoomObject(NSDictionary dic) {
		id = getStringFromDic("id", dic);
		mapId = getStringFromDic("mapId", dic);
		room = getStringFromDic("room", dic);
		roomFull = getStringFromDic("roomFull", dic);
	}
	
	public String getId() {
		return id;
	}
	
	public String getMapId() {
		return mapId;
	}
	
	public String getRoom() {
		return room;
	}
	
	public String getRoomFull() {
		return roomFull;
	}
}
