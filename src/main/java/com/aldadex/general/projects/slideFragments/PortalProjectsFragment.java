/*
 * Shows a list of projects in one of two modes, chosen by the "downloaded_view" argument: the full
 * project list with pull-to-refresh, or the projects already on the device with an options menu
 * for editing and adding. Clicking a row either opens a downloaded project, cancels a download in
 * progress, deletes it in edit mode, or downloads it, after a SHA-1 password check when the
 * project has a password. Downloads fetch the project's zip over HTTP, write it to root storage
 * and unpack it on a Decompress thread, then report to the hosting activity through
 * OnProjectEventListener. The field mList, the adapter and the shared dialog field tie the list,
 * the download callbacks and the two password dialogs together.
 */
package com.aldadex.general.projects.slideFragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aldadex.general.ConferenceHomeActivity;
import com.aldadex.general.R;
import com.aldadex.general.actionBar.ActionBarHelper;
import com.aldadex.general.global.Global;
import com.aldadex.general.plist.PlistHelper;
import com.aldadex.general.projects.Project;
import com.aldadex.general.projects.adapter.ProjectsTableAdapter;
import com.aldadex.general.threads.BackgroundThread;
import com.aldadex.general.threads.DownloadJob;
import com.aldadex.general.zipper.Decompress;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.TimedUndoAdapter;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PortalProjectsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Hosting activity, set in onAttach; told when a project finishes downloading, when the list
	 * is refreshed, and when a project is deleted.
	 */
	private OnProjectEventListener mCallback;

	private SwipeRefreshLayout mSwipeLayout;
	private DynamicListView mListView;
        /**
         * Tracks which projects are downloading, keyed by project name, and whether rows draw in
         * edit mode.
         */
        private ProjectsTableAdapter mAdapter;
	/**
	 * The list currently shown; row clicks index into it, so it must stay the same list the
	 * adapter holds.
	 */
	private ArrayList<Project> mList;

	private DecimalFormat mDf = new DecimalFormat("#.00");

	private AsyncHttpClient mClient = new AsyncHttpClient();

	private Global appState;
	/**
	 * Holds whichever dialog was opened last, either a project password dialog or the add-project
	 * dialog; the download callbacks dismiss it when the download ends.
	 */
	private AlertDialog dialog;

	/**
	 * True while the options-menu "edit" toggle is on; while set, a row click deletes the project
	 * instead of opening or downloading it.
	 */
	private boolean mIsInEditMode;
	/**
	 * Read from the "downloaded_view" argument in onCreateView; defaults to false when no
	 * arguments are given.
	 */
	private boolean mIsDownloadedView;

	public interface OnProjectEventListener {
		void onProjectedDownloaded();
		void onProjectedDeleted();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			// Fails fast with a clear message if the activity does not implement the listener,
			// because the list callbacks call mCallback without a null check.
			mCallback = (OnProjectEventListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnProjectEventListener");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		appState = (Global) getActivity().getApplicationContext();
		
		Bundle bundle = getArguments();
		if (bundle != null) {
			// The flag selects the layout, the data source, the adapter wrapping, whether the
			// options menu is enabled and whether pull-to-refresh is wired.
			mIsDownloadedView = bundle.getBoolean("downloaded_view", false);
		}

		View rootView;

		if (mIsDownloadedView)
			rootView = inflater.inflate(R.layout.portal_projects_list_downloaded_fragment, container, false);
		else
			rootView = inflater.inflate(R.layout.portal_projects_list_fragment, container, false);

		if (!mIsDownloadedView)
			mList = appState.getProjectsList();
		else {
			mList = appState.getDownloadedProjectsList(appState.getRootProjectName());

			// Only the downloaded view has an options menu, so onCreateOptionsMenu and
			// onOptionsItemSelected run only in that mode.
			setHasOptionsMenu(true);
		}

		mListView = (DynamicListView) rootView.findViewById(R.id.dynamiclistview);
		mAdapter = new ProjectsTableAdapter(appState, android.R.layout.simple_list_item_1, R.id.title, mList, mIsDownloadedView);

		if (mIsDownloadedView) {
			// Wraps the adapter so a dismissed row can be undone for a short time before onDismiss
			// actually removes it.
			TimedUndoAdapter swipeUndoAdapter = new TimedUndoAdapter(mAdapter, getActivity(), new OnDismissCallback() {
				@Override
				public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
					// Positions arrive in descending order, so removing the highest index first
					// keeps the lower indices valid; the activity is told once per removed row.
					for (int position : reverseSortedPositions) {
						mAdapter.removeProject(position);

						mCallback.onProjectedDeleted();
					}
				}
			});
			swipeUndoAdapter.setAbsListView(mListView);
			mListView.setAdapter(swipeUndoAdapter);
		}
		else
			mListView.setAdapter(mAdapter);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses the same list the adapter was given, so the clicked position maps straight
				// to its Project.
				Project proj = mList.get(position);

				projectOnClick(proj, position, view);
			}
		});

		if (!mIsDownloadedView) {
			// The swipe container exists only in the full-list layout, which is why mSwipeLayout
			// stays null in the downloaded view.
			mSwipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
			mSwipeLayout.setOnRefreshListener(this);
			mSwipeLayout.setColorScheme(R.color.holo_blue_bright,
					R.color.holo_green_light,
					R.color.holo_orange_light,
					R.color.holo_red_light);
		}
		
		return rootView;
	}	

	/**
	 * Fetches a fresh list from Global for the current mode and hands it to the adapter, keeping
	 * mList and the adapter pointed at the same object.
	 */
	public void reloadData() {
		if (mIsDownloadedView)
			mList = appState.getDownloadedProjectsList(appState.getRootProjectName());
		else
			mList = appState.getProjectsList();

		mAdapter.setData(mList);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Chooses one action per click: refuse for lack of space, delete in edit mode, open if already
	 * downloaded, cancel if downloading, otherwise download after any password check.
	 */
	private void projectOnClick(final Project proj, final int position, final View view) {

		System.out.println("zipFileSize: " + proj.getZipFileSize() 
				+ ", free space: " + appState.getFreeAppSpace());

                //  Require free space of three times the zip size, to download it
		if (!mIsInEditMode && !appState.getDownloadedProjectsList(appState.getRootProjectName()).contains(proj)
				&& !mAdapter.getActiveDownloads().containsKey(proj.getName())
				&& proj.getZipFileSize()*3 > appState.getFreeAppSpace()) {
			Toast.makeText(getActivity(), R.string.not_enough_available_space,Toast.LENGTH_LONG).show();
		}
		else {
			ArrayList<Project> downloadedProjects =	appState.getDownloadedProjectsList(appState.getRootProjectName());

                        //  If in edit mode, clicking deletes
			if (mIsInEditMode) {
				// Swipe-to-dismiss is turned on only long enough to dismiss this row through the
				// undo adapter, then turned off again so a swipe alone cannot delete.
				mListView.enableSimpleSwipeUndo();
				mListView.dismiss(position);
				mListView.disableSwipeToDismiss();
			}

                        //  When opening, project already exists on device
			else if (downloadedProjects.contains(proj))
				openProject(proj);

                        //  Clicking a project that is being downloaded cancels the download
                        else if (mAdapter.getActiveDownloads().containsKey(proj.getName())) {
                            // Requests are tagged with the project name in downloadProject, so
                            // cancelling by that tag stops only this project's zip download.
                            mClient.cancelRequestsByTAG(proj.getName(), true);
                            mAdapter.removeActiveDownload(proj.getName());
                        }

                        //  If not yet downloaded, assume user wants to download
			else {
				final SharedPreferences pref = appState.getSharedPreferences();
				
				// If this is a project that requires password,
				// and it's already entered once this will have a value.
				// otherwise empty string
				final String pass = pref.getString("INNER_PROJECT_PASSWORD_" + proj.getName(), "");
							
				// Shows the dialog only when the project has a password and no matching digest is
				// stored; an empty project password always downloads at once.
				if (proj.getPassword().length() > 0 &&
						!pass.equals(proj.getPassword())) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					LayoutInflater inflater =  getActivity().getLayoutInflater();
				    final View dialogView = inflater.inflate(R.layout.dialog_password, null);  
				    dialogView.setMinimumWidth(400);
				    final EditText password = (EditText) dialogView.findViewById(R.id.dialog_password_edit_text);
				    Button okButton = (Button) dialogView.findViewById(R.id.dialog_password_save);
				    okButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Hashes the typed text to lowercase SHA-1 hex so it can be compared
							// with the project's stored digest.
							String passSha1 = new String(Hex.encodeHex(DigestUtils.sha1(password.getText().toString())));

							if (proj.getPassword().equals(passSha1)) {
								
								appState.addEvent(Global.GAClickName.PROJECT, "Correct password", proj.getTitle());
																	
								SharedPreferences.Editor edit =  appState.getSharedPreferences().edit();
								
								// Saving the digest lets later clicks on this project skip the
								// dialog, since the check above will then match.
								edit.putString("INNER_PROJECT_PASSWORD_" + proj.getName(), passSha1);
								edit.commit();
								
								downloadProject(proj, view, position, null, null);
							}
							else {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getActivity(), R.string.wrong_password, Toast.LENGTH_SHORT).show();
									}
								});
							}
							// Closes the dialog whether the password matched or not; a wrong entry
							// needs another row click to try again.
							dialog.dismiss();
						}
					});
				    Button dismissButton = (Button) dialogView.findViewById(R.id.dialog_password_cancel);
				    dismissButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				    	    
				    dialog = builder.create();
				    dialog.setView(dialogView, 0, 0, 0, 0);
				    dialog.show();
				}
				else
					downloadProject(proj, view, position, null, null);
			}
		}
	}
	
	/**
	 * Called either from a row click, with pbIn and statusText null and view being the row, or
	 * from the add-project dialog, with view null and the dialog's own progress bar and text.
	 */
	private void downloadProject(final Project proj, View view, final int position, final ProgressBar pbIn, final TextView statusText) {

		appState.addEvent(Global.GAClickName.PROJECT, "download", proj.getTitle());
		
		// A non-empty logo value is taken as a path and appended directly to the project name;
		// otherwise the logo is expected at "<name>/logo_<name>.png".
		if (proj.getLogo().length() > 0) {
			appState.addDownloadJob(
					"http://www.portal-server.example/servers/" + proj.getName() + proj.getLogo(),
					appState.getRootProjectName(), null);
		}
		else {
			appState.addDownloadJob(
					"http://www.portal-server.example/servers/" + proj.getName() + "/logo_" + proj.getName() + ".png",
					appState.getRootProjectName(), null);
		}

		// The row view is only read when no progress bar was passed in, so a null view is fine in
		// the dialog flow.
		if (pbIn == null) {
			ProgressBar pb = (ProgressBar) view.findViewById(R.id.project_progress_bar);
			pb.setVisibility(View.VISIBLE);
			pb.setProgress(0);
		}
		else {
			pbIn.setVisibility(View.VISIBLE);
			pbIn.setProgress(0);
		}

		// Marking the project active makes later clicks cancel instead of starting a second
		// download.
		mAdapter.setActiveDownload(proj.getName(), 0);

		String zipFile = "http://www.portal-server.example/servers/" + proj.getName() + "/" + proj.getName() + ".zip";

		System.out.println("Download zipFile: " + zipFile);
		// The tag set on the returned handle is what cancelRequestsByTAG matches when the row is
		// clicked again.
		mClient.get(getActivity(), zipFile, new AsyncHttpResponseHandler() {
			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				super.onProgress(bytesWritten, totalSize);

				mAdapter.setActiveDownload(proj.getName(), 0);

				ProgressBar bar = null;
				TextView location = null;

				if (pbIn == null) { 
					// Rows are recycled, so the view for this project is found again on each
					// progress event. With position 12 and first visible 10 the row is child 2; if
					// 12 is off screen nothing is updated.
					if (mListView.getFirstVisiblePosition() <= position &&
							mListView.getLastVisiblePosition() >= position) {

						int wanted = position - mListView.getFirstVisiblePosition();
						bar = (ProgressBar) mListView.getChildAt(wanted).findViewById(R.id.project_progress_bar);
						location = (TextView) mListView.getChildAt(wanted).findViewById(R.id.project_location);
					}
				}
				else {
					bar = pbIn;
					location = statusText;
				}

				// The row may be scrolled out of view
				if (bar == null || location == null)
					return;

				// Sizes are cast to int for the ProgressBar, which takes int values.
				bar.setMax((int)totalSize);
				bar.setProgress((int)bytesWritten);

				// Bytes to megabytes: 5242880 written of 10485760 shows "(5.00MB/10.00MB)".
				double written = (double)bytesWritten/1024.0f/1024.0f;
				double total = (double)totalSize/1024.0f/1024.0f;
		        location.setText("(" + String.format("%.2f", written) + "MB/" + String.format("%.2f", total) + "MB)");
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
				// Clearing the active marker lets the user click the row to try again.
				mAdapter.removeActiveDownload(proj.getName());
	
				// A non-null pbIn means the add-project dialog started this download, so that
				// dialog is closed.
				if (pbIn != null)
					dialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				TextView loctext = null;
				// Finds the status text the same way onProgress does, so a row that has scrolled
				// away gets no status update.
				if (pbIn == null) {
						if (mListView.getFirstVisiblePosition() <= position &&
							mListView.getLastVisiblePosition() >= position) {
						int wanted = position - mListView.getFirstVisiblePosition();
						loctext = (TextView) mListView.getChildAt(wanted).findViewById(R.id.project_location);
					}
				}
				else {
					loctext = statusText;
				}
				
				if (loctext != null)
					loctext.setText("Packar upp...");

				System.out.println("onSuccess() - statusCode: " + statusCode);
							
				System.out.println("Headers: ");
				Date lastMod = null;
				String contentType = "";
				
				for (Header head : headers) {
					System.out.println("Head: " + head.getName() + " - " + head.getValue());
					
					if (head.getName().equalsIgnoreCase("last-modified")) {
						// HTTP dates use English day and month names in the "EEE, dd MMM yyyy
						// HH:mm:ss z" form; a value that fails to parse leaves lastMod null.
						SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
						try {
							lastMod = sdf.parse(head.getValue());
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					else if (head.getName().equalsIgnoreCase("Content-Type")) {
						contentType = head.getValue();
					}
				}

				System.out.println("Last-modified zip: " + lastMod);
				System.out.println("Content-Type: " + contentType);
				
				// Only an exact "application/zip" content type, ignoring case, is saved and
				// unpacked; any other value, including one with parameters, only clears the active
				// marker.
				if (!contentType.equalsIgnoreCase("application/zip")) {
					mAdapter.removeActiveDownload(proj.getName());
				}
				else {
					mAdapter.removeActiveDownload(proj.getName());

					try {
						File file = appState.getRootFile(proj.getName() + ".zip");

						System.out.println("File: " + file.getAbsolutePath());

						// Creates the empty file first; a failure here is only logged and the
						// stream open below still decides whether writing works.
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}

					OutputStream f;
					try {
						f = appState.getRootFileOutputStream(proj.getName() + ".zip");

						f.write(data);
						f.close();

						// Gives the local zip the server's Last-Modified time when the header was
						// present and parsed.
						if (lastMod != null)
							appState.getRootFile(proj.getName() + ".zip").setLastModified(lastMod.getTime());

						String zipFile = appState.getRootStoragePath() + "/" + proj.getName() + ".zip";

						File zip = new File(zipFile);
						// Unpacks into "<root>/<name>/", creating the folder first so Decompress
						// has a target.
						if (zip.exists()) {
							String unzipLocation = appState.getRootStoragePath() + "/" + proj.getName() + "/";

							File file = new File(unzipLocation);
							file.mkdirs();
							Decompress d = new Decompress(zipFile, unzipLocation,
									appState, true, true, new Decompress.DecompressListener() {
								@Override
								public void onDecompressFailed() {

									System.out.println("onDecompressFailed, project: " + proj);

									// Decompress calls back off the UI thread, so UI work is
									// posted to the activity, and skipped when the fragment is no
									// longer attached.
									if (getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												Toast.makeText(appState, R.string.meeting_not_downloaded, Toast.LENGTH_SHORT).show();

												mAdapter.notifyDataSetChanged();
											}
										});
									}

									if (dialog != null) {
										dialog.dismiss();
									}
								}

								@Override
								public void onDecompressCompleted() {

									System.out.println("onDecompressCompleted, adding project: " + proj);

									// Adds the project to Global's downloaded list before the UI
									// refresh, so the adapter and the listener see it as
									// downloaded.
									appState.addDownloadedProjectToList(proj);

									if (getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											@Override
											public void run() {
												mAdapter.notifyDataSetChanged();

												mCallback.onProjectedDownloaded();
											}
										});
									}

									if (dialog != null) {
										dialog.dismiss();
									}
								}
							});
							d.start();
						}
					} catch (FileNotFoundException e) {
						// Write errors are only logged; the active marker was already cleared, so
						// the row goes back to downloadable.
						e.printStackTrace();

						if (dialog != null)
							dialog.dismiss();
					} catch (IOException e) {
						e.printStackTrace();

						if (dialog != null)
							dialog.dismiss();
					}
				}
			}
		}).setTag(proj.getName());

		System.out.println("Download proj: " + proj.getTitle() + ", name: " + proj.getName());

		// Redraws the list so the row shows its active state straight away.
		mAdapter.notifyDataSetChanged();
	}
	
	private void openProject(final Project proj) {
		
		appState.addEvent(Global.GAClickName.PROJECT, "enter", proj.getTitle());
		
		Toast.makeText(getActivity(), R.string.opening, Toast.LENGTH_SHORT).show();
		
		// Global's per-project fields are reset before the new project is set, so nothing from the
		// previous project carries over.
		appState.resetAllFields();
		
		appState.setInnerProject(proj);
		// Runs the favourites and notes check for the project just set, so it must follow
		// setInnerProject.
		BackgroundThread.checkFavoriteFilesAndNotes(appState);

		Intent intent = new Intent(getActivity(), ConferenceHomeActivity.class);
		intent.putExtra("show_actionbar", true);
		intent.putExtra("title", proj.getTitle());
		startActivity(intent);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) { 
		Log.d(getClass().toString(), "onCreateOptionsMenu()");
		
		// Clearing first keeps items from other fragments or an earlier inflate from piling up.
		menu.clear();

		inflater.inflate(R.menu.menu_portal_downloaded, menu);
		
		ActionBarHelper.setImageFilter(menu, getActivity());

		MenuItem item = menu.findItem(R.id.action_edit_downloaded_projects);

		// Every menu rebuild leaves edit mode, so the adapter, the swipe state and the item title
		// start out matching.
		mIsInEditMode = false;
		mAdapter.setIsInEditMode(false);

		mListView.disableSwipeToDismiss();
		item.setTitle(R.string.edit);

                MenuItem addItem = menu.findItem(R.id.action_add_project);
                // The add-by-password item appears only in the downloaded view and only when the
                // settings for the current project enable it.
                if (mIsDownloadedView && appState.getSL(appState.getProjectName()).isUseAddProjectsByPassword()) {
                    addItem.setVisible(true);
                }
                else {
                    addItem.setVisible(false);
                }
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean b = true;
		if (item.getItemId() == android.R.id.home)
			getActivity().finish();
		else {
			if (item.getItemId() == R.id.action_edit_downloaded_projects) {
				// Toggles edit mode; entering it does not enable swipe, because deletion then
				// happens by clicking a row in projectOnClick.
				if (mIsInEditMode) {
					mListView.disableSwipeToDismiss();
					item.setTitle(R.string.edit);
					mIsInEditMode = false;

					mAdapter.setIsInEditMode(false);
					mAdapter.notifyDataSetChanged();
				}
				else {
					item.setTitle(R.string.done);
					mIsInEditMode = true;

					mAdapter.setIsInEditMode(true);

					Toast.makeText(getActivity(), R.string.press_to_delete, Toast.LENGTH_SHORT).show();

					mAdapter.notifyDataSetChanged();
				}
			}
	                else if (item.getItemId() == R.id.action_add_project) {
	                    addProjectOnClick();
	                }

			// Every item other than home also goes to the superclass, and its result is what this
			// method returns.
			b = super.onOptionsItemSelected(item);
		}

		return b;
	}

        /**
         * Opens the password dialog to get a project by access code: the code is sent as SHA-1
         * hex, and a project returned by the server is downloaded with the dialog's progress bar
         * and status text.
         */
        public void addProjectOnClick() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            LayoutInflater inflater =  getActivity().getLayoutInflater();
            final View dialogView = inflater.inflate(R.layout.dialog_password, null);  
            dialogView.setMinimumWidth(400);
            final EditText password = (EditText) dialogView.findViewById(R.id.dialog_password_edit_text);
            final TextView text = (TextView) dialogView.findViewById(R.id.dialog_password_text);
            final ProgressBar progress = (ProgressBar) dialogView.findViewById(R.id.dialog_password_progress);
            // The status text stays hidden until the user submits a code.
            text.setVisibility(View.GONE);
            final Button okButton = (Button) dialogView.findViewById(R.id.dialog_password_save);
            Button dismissButton = (Button) dialogView.findViewById(R.id.dialog_password_cancel);

            okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        text.setVisibility(View.VISIBLE);
                        text.setText("Autentisierar...");

                        String pass = password.getText().toString();

                        String passSha1 = new String(Hex.encodeHex(DigestUtils.sha1(pass)));
                        
                        // Authenticate and download the project if found
                        RequestParams rp = new RequestParams();
                        // The request carries the hashed code and the current project name as
                        // client_id.
                        rp.put("get_project", "true");
                        rp.put("code", passSha1);
                        rp.put("client_id", appState.getProjectName());
                        String url = "http://www.portal-server.example/kas/AppProjectServlet";
                        mClient.post(url, rp, new AsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(int status, Header[] headers, byte[] bytes) {
                                // The input field and button are hidden as soon as any response
                                // arrives, so only cancel is left.
                                okButton.setVisibility(View.GONE);
                                password.setVisibility(View.GONE);

                                System.out.println("status(): " + status);

                                String data = new String(bytes);

                                System.out.println("onSuccess(): " + data);

                                // The server answers 203 for a wrong code; any status other than
                                // 203 or 200 leaves the dialog open with inputs hidden.
                                if (status == 203) {
                                    //this is the code the server sends when wrong credentials
                                    Toast.makeText(getActivity(), R.string.wrong_credentials, Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                                else if (status == 200) {
                                    try {
                                        JSONObject json = new JSONObject (data);
                                        
                                        // Every field read with getString or getDouble is
                                        // required; a missing one throws JSONException, which is
                                        // only logged and leaves the dialog open.
                                        final Project proj = new Project();
                                        proj.setName(json.getString("name"));
                                        proj.setTitle(json.getString("title"));
                                        proj.setLocation(json.getString("location"));
                                        proj.setPassword(json.getString("password"));
                                        proj.setZipFileSize(json.getDouble("zip_size"));
                                        proj.setLogo(json.getString("logo"));
                                        
                					    // Start and end dates are optional and expected as
                					    // "yyyy-MM-dd"; a bad value is logged and that date stays
                					    // unset.
                					    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                					    if (json.has("date_starts")) {
				                            try {
												proj.setStarts(formatter.parse(json.getString("date_starts")));
											} catch (ParseException e) {
												e.printStackTrace();
											}
                					    }
                					    
                					    if (json.has("date_ends")) {
				                            try {
												proj.setEnds(formatter.parse(json.getString("date_ends")));
				                            } catch (ParseException e) {
												e.printStackTrace();
											}
                        				}
                                        
                                        text.setVisibility(View.VISIBLE);
                                        text.setText("Startar nedladdning...");
                                        // Position 0 is passed but is not used for lookup, because
                                        // a non-null progress bar makes downloadProject skip the
                                        // list rows.
                                        downloadProject(proj, null, 0, progress, text);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(int status, Header[] headers, byte[] data, Throwable throwable) {
                                System.out.println("onFailure(), status: " + status);
                                // Network failures keep the dialog open and show the error text in
                                // place.
                                text.setText("Det gick tyvärr inte att autentisiera, var god kontrollera din internetanslutning.");
                            }
                        });
                    }
                });
            
            dismissButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            
            dialog = builder.create();
            dialog.setView(dialogView, 0, 0, 0, 0);
            dialog.show();
        }
        
	/**
	 * Shows a non-cancellable spinner and closes it from a background thread after about three
	 * seconds, whatever else happens meanwhile.
	 */
	public void launchRingDialog(View view) {
		final ProgressDialog ringProgressDialog = ProgressDialog.show(getActivity(), "Please wait", "Loading meeting...", true);
		ringProgressDialog.setCancelable(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
				} catch (Exception e) {

				}
				ringProgressDialog.dismiss();
			}
		}).start();
	}

	@Override
	public void onRefresh() {
		// If no callback has stopped the spinner within ten seconds, it is stopped here with a
		// failure toast.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mSwipeLayout.isRefreshing() && getActivity() != null) {
					mSwipeLayout.setRefreshing(false);
					Toast.makeText(getActivity(), "Kunde inte uppdatera", Toast.LENGTH_SHORT).show();
				}
			}
		}, 10000);
		
		DownloadJob.OnDownloadListener odl = new DownloadJob.OnDownloadListener() {
			@Override
	    	public void onDownloaded() {
				// Parses the downloaded plist into Global before the UI reads getProjectsList, so
				// the list below is the new one.
				PlistHelper.parseFile(
					"projects.plist", 
					"projects.plist", 
	    				appState.getRootProjectName(), appState);

				if (getActivity() != null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
	    		mList.clear();
	    		// Takes the newly parsed list and hands it to the adapter so that clicks and rows
	    		// agree.
	    		mList = appState.getProjectsList();

	    		mAdapter.setData(mList);
						mAdapter.notifyDataSetChanged();

						mSwipeLayout.setRefreshing(false);

						// The activity is told through the same callback used for finished project
						// downloads.
						mCallback.onProjectedDownloaded();
					}
                });
				}
	    	}
			@Override
			public void onAlreadyLatestVersion() {
				if (getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
	    				mSwipeLayout.setRefreshing(false);
	    				Toast.makeText(getActivity(), getString(R.string.up_to_date), Toast.LENGTH_SHORT).show();
                    }
                });
			}

			@Override
			public void onDownloadFailed() {
				if (getActivity() != null)
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
	    				mSwipeLayout.setRefreshing(false);

						Toast.makeText(getActivity(), getString(R.string.updating_failed), Toast.LENGTH_SHORT).show();
                    }
                });
			}
		};

		// The listener above decides the outcome: a new file, a file already up to date, or a
		// failure, each of which stops the spinner.
		appState.addDownloadJob(
				"/projects.plist", 
				appState.getRootProjectName(), odl);

	}
}
