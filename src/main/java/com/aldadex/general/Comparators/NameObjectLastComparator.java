package com.aldadex.general.Comparators;

import com.aldadex.general.objects.NameObject;

import java.util.Comparator;

/**
 * Orders people by last name, then first name, ignoring case.
 */
public class NameObjectLastComparator implements Comparator<Object> {
	
	@Override
	public int compare(Object lhs, Object rhs) {
		return ((NameObject) lhs).getLastFirstName().compareToIgnoreCase(((NameObject) rhs).getLastFirstName());
	}
}
