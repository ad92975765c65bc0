package com.aldadex.general.cme.objects;

/**
 * Told by Global when the logged-in CME user's restricted projects have been fetched.
 */
public interface CMERestrictedProjectFetchListener {
	void projectFetched();
}
