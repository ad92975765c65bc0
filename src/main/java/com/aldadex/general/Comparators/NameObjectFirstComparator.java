package com.aldadex.general.Comparators;

import com.aldadex.general.objects.NameObject;

import java.util.Comparator;

/**
 * Orders people by first name, then last name, ignoring case.
 */
public class NameObjectFirstComparator implements Comparator<Object> {
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return ((NameObject) lhs).getFirstLastName().compareToIgnoreCase(((NameObject) rhs).getFirstLastName());
	}
}
