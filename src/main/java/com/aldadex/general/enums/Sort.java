package com.aldadex.general.enums;

/**
 * How the self-test list is sorted.
 */
public enum Sort {
	TITLE,
	AUTHOR_FIRST,
	AUTHOR_LAST,
	TIME,
	GRADE,
	YOUTUBE_VIEWS
}
