package com.aldadex.general.enums;

/**
 * How a people list is sorted and divided into sections.
 */
public enum AuthorSort {
	FIRST,
	LAST,
	CITY
}
