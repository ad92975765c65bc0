package com.aldadex.general.objects;

import java.io.Serializable;

/**
 * Points at a person of name_objects.plist by id; the person itself is looked up with
 * Helper.getNameObjectWithId.
 */
public class NameHolder implements Serializable {
	
	private int id;
	
	public NameHolder(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}
	
	@Override
	public boolean equals(Object o) {
		return o instanceof NameHolder && ((NameHolder) o).id == id;
	}
}
