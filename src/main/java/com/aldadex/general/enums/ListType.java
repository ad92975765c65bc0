package com.aldadex.general.enums;

/**
 * Which list a list screen shows; passed as the "listType" extra.
 */
public enum ListType {
	ABSTRACTS,
	ABSTRACTS_FAVORITES,
	AUTHORS,
	AUTHORS_FAVORITES,
	ATTENDERS,
	QR_SCANS,
	EXHIBITORS,
	EXHIBITORS_FAVORITES,
	SCHEDULE,
	SCHEDULE_FAVORITES,
	BREAKOUT_SESSIONS,
	INFO,
	MY_EVENT
}
