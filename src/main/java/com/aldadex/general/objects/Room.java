/*
 * Holds a room's id, name and short name, fixed once the constructor sets them.
 */
package com.aldadex.general.objects;

/**
 * A room of settings.plist (Rooms).
 */
public class Room {
	
	private int id;
	private String name;
	private String shortName;
	
	public Room(int id, String name, String shortName) {
		this.id = id;
		this.name = name;
		this.shortName = shortName;
	}
}
