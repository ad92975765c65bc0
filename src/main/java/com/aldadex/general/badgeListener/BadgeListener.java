package com.aldadex.general.badgeListener;

/**
 * Told by Global when a badge count (updated events, exhibitors, unread pushes) may have changed.
 */
public interface BadgeListener {
	void badgeNumberChanged();
}
