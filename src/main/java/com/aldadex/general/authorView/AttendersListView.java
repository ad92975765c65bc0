package com.aldadex.general.authorView;

/**
 * The attenders of a people file ("Object") and the QR scans: the same list as the authors',
 * whose star keeps the person among the favourites of that file.
 */
public class AttendersListView extends AuthorListView {
}
