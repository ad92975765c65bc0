package com.aldadex.general.global;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import com.aldadex.general.R;
import com.aldadex.general.badgeListener.BadgeListener;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.helper.PatientHelper;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.Holder;
import com.aldadex.general.objects.NameHolder;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.reminderService.Helper;
import com.aldadex.general.operation.Operation;
import com.aldadex.general.operation.OperationConfig;
import com.aldadex.general.quizwalk.QuizAnswer;
import com.google.gson.Gson;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import org.joda.time.DateTime;

/**
 * The methods are synchronized on the application, so the read-modify-write of the favourites and
 * updated-ID files happens one call at a time.
 */
public class Global extends MultiDexApplication {
	private ArrayList<PdfObject> abstractList;
	private int widthPixels;
	private double density;
	private ArrayList<Holder> favoritesList;
	private ArrayList<NameObject> authorsFavoriteList;
	private HashSet<Integer> updatedSchemeIDs;
	private HashSet<Integer> updatedAuthorIDs;

	private ArrayList<ExhibitorObject> exhibitorList;
	private ArrayList<ExhibitorObject> exhibitorFavoritesList;
	private HashSet<String> updatedExhibitorIDs;
	private HashSet<String> updatedExhibitorIDsWithLogo;
	private ArrayList<ExhibitorObject> exhibitorsWithLogo;

	private SettingsList sl;

	private BadgeListener badgeListener;

	protected Gson gson;

	/**
	 * Full display height minus the status bar. For example, 1920 px with a 72 px status bar gives
	 * 1848. If the status bar dimension is not found, the full height is returned.
	 */
	public synchronized int getScreenPixelsY() {
		int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
		System.out.println("statusbarHeight: " + result);
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return dm.heightPixels - result;
	}

	public synchronized void setScreenPixelsX(int widthPixels) {
		this.widthPixels = widthPixels;
	}

	public synchronized int getScreenPixelsX() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		return dm.widthPixels;
	}

	/**
	 * Diagonal size from pixels and densityDpi. For example, 1080×1920 at 480 dpi gives 2.25 and
	 * 4.0 inches, so the diagonal is about 4.59. densityDpi is the generalized density bucket, so
	 * the result is an estimate.
	 */
	public double getScreenInches(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int dens = dm.densityDpi;
		double wi = (double) width / (double) dens;
		double hi = (double) height / (double) dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y);
		return screenInches;
	}

	public synchronized double getDensity() {
		return density;
	}

	public synchronized void setDensity(double density) {
		this.density = density;
	}

	/**
	 * Refreshes favourited events and authors from the current abstract list and records which
	 * ones changed. The four calls come first because the loops below read the fields directly.
	 */
	public synchronized void checkScheduleFavorites(String projectName) {
		loadFavoritesList();
		getAuthorFavoritesList();
		getUpdatedSchemeIDs();
		getUpdatedAuthorIDs();
		boolean updatedScheme = false;
		boolean updatedAuth = false;

		if (this.abstractList != null) {
			HashSet<Integer> allSchemeSet = new HashSet<Integer>();
			for (Iterator<PdfObject> it = this.abstractList.iterator(); it
					.hasNext();) {
				PdfObject mainPDF = it.next();
				allSchemeSet.add(mainPDF.getId());
				if (this.favoritesList != null) {
					for (int j = 0; j < this.favoritesList.size(); j++) {
						Holder favPDFHolder = this.favoritesList.get(j);
						// equals matches the same event; otherAttributesEqual then tells whether
						// its content changed since it was favourited.
						if (mainPDF.equals(favPDFHolder.getPdfObject())) {
							if (!mainPDF.otherAttributesEqual(favPDFHolder
									.getPdfObject())) {
								favPDFHolder.setPdfObject(mainPDF);
								this.favoritesList.set(j, favPDFHolder);
								updatedScheme = true;
								SettingsList sl = getSL(projectName);
								if (sl.isUseUpdatedNotification()) {
									this.updatedSchemeIDs
											.add(mainPDF.getId());
								}
								// The old reminder is removed before a new one is added so a
								// changed start time does not leave the old alarm behind. A new
								// one is added only when both internal push and local push are on.
								Helper.removeReminder(this, mainPDF);
								if (this.getSL(projectName).isUseInternalPushForEvent()
										&& this.getUseLocalPush()) {
									Helper.addReminderPdf(this, mainPDF);
								}
								// Only the first matching favourite is refreshed for each event.
								break;
							}
						}
					}
				}

				if (this.authorsFavoriteList != null) {
					//authors
					ArrayList<NameHolder> allList = new ArrayList<NameHolder>();
					allList.addAll(mainPDF.getAuthorsArray());
					allList.addAll(mainPDF.getCoAuthorsArray());
					allList.addAll(mainPDF.getModeratorsArray());
					for (int j = 0; j < this.authorsFavoriteList.size(); j++) {
						NameObject favNo = this.authorsFavoriteList.get(j);

						for (NameHolder nh : allList) {
							// Looks up the current record for each author, co-author and
							// moderator. IDs with no current record are skipped.
							NameObject no = com.aldadex.general.helper.Helper.getNameObjectWithId(nh
									.getId());
							if (no == null) {
								continue;
							}

							if (favNo.equals(no)) {
								if (!favNo.otherAttributesEqual(no)) {
									this.authorsFavoriteList.set(j, no);
									updatedAuth = true;
									SettingsList sl = getSL(projectName);
									if (sl.isUseUpdatedNotification()) {
										this.updatedAuthorIDs
												.add(mainPDF.getId());
									}
									// This only leaves the loop over names. The next favourite
									// author is still checked against this event.
									break;
								}
							}
						}
					}
				}
			}
			// Drop IDs of events that are no longer in the abstract list, so a removed event
			// cannot keep counting as updated.
			for (Iterator<Integer> idIt = this.updatedSchemeIDs.iterator(); idIt.hasNext();) {
				int id = idIt.next().intValue();
				if (!allSchemeSet.contains(id)) {
					idIt.remove();
				}
			}
		}
		// The favourite lists are written only when an entry changed, but the updated-ID sets are
		// always written back.
		if (updatedScheme) {
			saveFileToDisk("favorites.txt", this.favoritesList);
		}
		if (updatedAuth) {
			saveFileToDisk("authorFavorites.txt", this.authorsFavoriteList);
		}
		saveFileToDisk("updatedSchemeIDs.txt", this.updatedSchemeIDs);
		saveFileToDisk("updatedAuthorIDs.txt", this.updatedAuthorIDs);

		if (this.badgeListener != null) {
			badgeListener.badgeNumberChanged();
		}
	}

	public synchronized void checkExhibitorFavorites(String projectName) {
		getExhibitorFavoritesList();
		getExhibitorsWithLogo();
		getUpdatedExhibitorIDs();
		getUpdatedExhibitorIDsWithLogo();
		boolean updatedEx = false;
		if (this.exhibitorList != null) {
			HashSet<String> allExhSet = new HashSet<String>();
			for (Iterator<ExhibitorObject> it = this.exhibitorList.iterator(); it
					.hasNext();) {
				ExhibitorObject mainEO = it.next();
				allExhSet.add(mainEO.getId());
				for (int j = 0; j < this.exhibitorFavoritesList.size(); j++) {
					ExhibitorObject favEO = this.exhibitorFavoritesList.get(j);
					if (mainEO.equals(favEO)) {
						if (!mainEO.otherAttributesEqual(favEO)) {
							this.exhibitorFavoritesList.set(j, mainEO);
							updatedEx = true;
							// Unlike schedule updates, exhibitor changes are recorded whether or
							// not updated notifications are enabled.
							this.updatedExhibitorIDs.add(mainEO.getId());
							break;
						}
					}
				}
				// Three logo cases. A new non-empty logo is added and flagged. An already tracked
				// exhibitor whose details changed is replaced and flagged. An empty logo removes
				// the exhibitor and clears its flag. Lookups use equals, so a changed exhibitor
				// with the same identity is still found.
				SettingsList sl = getSL(projectName);
				if (sl.isUseUpdatedNotification()) {
					if (!this.exhibitorsWithLogo.contains(mainEO)
							&& mainEO.getLogo().length() > 0) {
						this.updatedExhibitorIDsWithLogo.add(mainEO.getId());
						this.exhibitorsWithLogo.add(mainEO);
					} else if (this.exhibitorsWithLogo.contains(mainEO)
							&& mainEO.getLogo().length() > 0) {
						int index = this.exhibitorsWithLogo.indexOf(mainEO);
						if (!mainEO.otherAttributesEqual(this.exhibitorsWithLogo
								.get(index))) {
							this.exhibitorsWithLogo.set(index, mainEO);
							this.updatedExhibitorIDsWithLogo.add(mainEO
									.getId());
						}
					} else if (mainEO.getLogo().length() == 0) {
						this.exhibitorsWithLogo.remove(mainEO);
						this.updatedExhibitorIDsWithLogo.remove(mainEO
								.getId());
					}
				}
			}
			// A vanished exhibitor loses its flag in both sets, but only if it is in
			// updatedExhibitorIDs.
			for (Iterator<String> idIt = this.updatedExhibitorIDs.iterator(); idIt.hasNext();) {
				String id = idIt.next();
				if (!allExhSet.contains(id)) {
					idIt.remove();
					this.updatedExhibitorIDsWithLogo.remove(id);
				}
			}
			if (updatedEx) {
				saveFileToDisk("exhibitorsFavorites.txt",
						this.exhibitorFavoritesList);
			}
			saveFileToDisk("updatedExhibitorIDs.txt",
					this.updatedExhibitorIDs);
			saveFileToDisk("updatedExhibitorIDsWithLogo.txt",
					this.updatedExhibitorIDsWithLogo);
			saveFileToDisk("exhibitorsWithLogo.txt", this.exhibitorsWithLogo);
		}
		if (this.badgeListener != null) {
			badgeListener.badgeNumberChanged();
		}
	}

	public synchronized void removeUpdatedFromSchedule(int id) {
		getUpdatedSchemeIDs();
		this.updatedSchemeIDs.remove(Integer.valueOf(id));
		saveFileToDisk("updatedSchemeIDs.txt", this.updatedSchemeIDs);
	}

	public synchronized void removeUpdatedFromExhibitors(String id) {
		getUpdatedExhibitorIDs();
		getUpdatedExhibitorIDsWithLogo();
		this.updatedExhibitorIDs.remove(id);
		this.updatedExhibitorIDsWithLogo.remove(id);
		saveFileToDisk("updatedExhibitorIDs.txt", this.updatedExhibitorIDs);
		saveFileToDisk("updatedExhibitorIDsWithLogo.txt",
				this.updatedExhibitorIDsWithLogo);
	}

	/**
	 * If the file cannot be read, this falls back to every category from the settings except the
	 * not-specified one, so by default everything counts as selected.
	 */
	public synchronized HashSet<Integer> getSelectedCategoriesIdNew(String projectName) {
		String fn = "selectedCategoriesNew.txt";
		HashSet<Integer> list = null;
		try {
			FileInputStream fis = this.getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			list = (HashSet<Integer>) in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			SettingsList sl = getSL(projectName);
			ArrayList<Category> clist = new ArrayList<Category>();
			if (sl != null) {
				clist = sl.getCategoriesWithoutNotSpec();
			}
			list = new HashSet<Integer>();
			for (Category cat : clist) {
				list.add(Integer.valueOf(cat.getId()));
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			SettingsList sl = getSL(projectName);
			ArrayList<Category> clist = new ArrayList<Category>();
			if (sl != null) {
				clist = sl.getCategoriesWithoutNotSpec();
			}
			list = new HashSet<Integer>();
			for (Category cat : clist) {
				list.add(Integer.valueOf(cat.getId()));
			}
			list = new HashSet<Integer>();
		}
		return list;
	}

	public synchronized boolean setSelectedCategoriesId(HashSet<Integer> list) {
		try {
			String fn = "selectedCategoriesNew.txt";
			FileOutputStream fos = null;
			ObjectOutputStream out = null;

			try {
				fos = this.getFileOutputStream(fn);
				out = new ObjectOutputStream(fos);
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}

			try {
				out.writeObject(list);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Read, add, then rewrite the whole file. Adding an ID that is already present changes
	 * nothing.
	 */
	public synchronized boolean addSelectedCategoriesId(int id, String projectName) {
		HashSet<Integer> list = getSelectedCategoriesIdNew(projectName);
		list.add(id);
		try {
			String fn = "selectedCategoriesNew.txt";
			FileOutputStream fos = null;
			ObjectOutputStream out = null;

			try {
				fos = this.getFileOutputStream(fn);
				out = new ObjectOutputStream(fos);
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}

			try {
				out.writeObject(list);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized boolean removeSelectedCategoriesId(int id, String projectName) {
		HashSet<Integer> list = getSelectedCategoriesIdNew(projectName);
		// HashSet has no remove(int), so id is boxed and removed as an Integer value.
		list.remove(id);
		try {
			String fn = "selectedCategoriesNew.txt";
			FileOutputStream fos = null;
			ObjectOutputStream out = null;

			try {
				fos = this.getFileOutputStream(fn);
				out = new ObjectOutputStream(fos);
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}

			try {
				out.writeObject(list);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public synchronized HashSet<String> getSelectedCategoriesLong() {
		String fn = "selectedCategories.txt";
		HashSet<String> list = null;
		try {
			FileInputStream fis = this.getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			list = (HashSet<String>) in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			list = new HashSet<String>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			list = new HashSet<String>();
		}
		return list;
	}

	/**
	 * Turns the stored long category names into short names by scanning the categories of every
	 * abstract. The scan stops early once each selected name has been found. If two names share a
	 * short name the sizes never match, and the full list is scanned.
	 */
	public synchronized HashSet<String> getSelectedCategoriesShort(String projectName) {
		HashSet<String> catsLong = getSelectedCategoriesLong();
		HashSet<String> catsShort = new HashSet<String>();
		for (PdfObject pdf : getAbstractList(projectName)) {
			for (Category cat : pdf.getCategories()) {
				if (catsLong.contains(cat.getName())) {
					catsShort.add(cat.getShortName());
				}
				if (catsShort.size() == catsLong.size()) {
					return catsShort;
				}
			}
		}
		return catsShort;
	}

	public synchronized boolean writeSelectedCategories(HashSet<String> selected) {
		try {
			String fn = "selectedCategories.txt";
			FileOutputStream fos = null;
			ObjectOutputStream out = null;

			try {
				fos = this.getFileOutputStream(fn);
				out = new ObjectOutputStream(fos);
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}

			try {
				out.writeObject(selected);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				return true;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * An empty selection means no filter. A category with a negative ID always passes. Otherwise
	 * the event passes if any of its categories is selected, and an event with no categories never
	 * passes.
	 */
	public synchronized boolean isInFilter(PdfObject pdf) {
		HashSet<Integer> filtersSelected = this.getSelectedCategoriesIdNew(getProjectName());
		for (Category cat : pdf.getCategories()) {
			if (filtersSelected.size() == 0 || cat.getId() < 0
					|| filtersSelected.contains(cat.getId())) {
				return true;
			}
		}
		return false;
	}

	public synchronized void addRemindersFromFavourites() {
		String projectName = this.getString(R.string.project_name);
		if (this.getSL(projectName).isUseInternalPushForEvent() && this.getUseLocalPush()) {
			if (this.getFavoritesList() != null) {
				for (PdfObject pdf : this.getFavoritesList()) {
					Helper.addReminderPdf(this, pdf);
				}
			}
		}
	}

	public synchronized void removeRemindersFromFavourites() {
		if (this.getFavoritesList() != null) {
			for (PdfObject pdf : this.getFavoritesList()) {
				Helper.removeReminder(this, pdf);
			}
		}
	}

	/**
	 * Form reminders depend only on the form setting, not on the local-push flag. Events whose
	 * form is already marked as uploaded in preferences get no form reminder.
	 */
	public synchronized void addFormRemindersFromFavourites() {
		String projectName = this.getString(R.string.project_name);
		SharedPreferences preferences = getSharedPreferences();
		if (this.getSL(projectName).isUseInternalPushForEventForm()) {
			if (this.getFavoritesList() != null) {
				for (PdfObject pdf : this.getFavoritesList()) {
					System.out.println("addFormRemindersFromFavourites(): form_uploaded_form_event_" + pdf.getId());
					boolean formUploaded = preferences.getBoolean("form_uploaded_form_event_" + pdf.getId(), false);
					if (!formUploaded) {
						Helper.addReminderPdfForm(this, pdf);
					}
				}
			}
		}
	}

	public synchronized void removeRemindersFromFavouritesForm() {
		if (this.getFavoritesList() != null) {
			for (PdfObject pdf : this.getFavoritesList()) {
				Helper.removeReminderForm(this, pdf);
			}
		}
	}

	/**
	 * For a key such as "OPERATION_USE_REMINDERS_7" set to true, the config is read from
	 * "OPERATION_CONFIG_7". Missing or empty configs are skipped. gson must be initialised before
	 * this runs.
	 */
	public synchronized void addRemindersFromOperations() {
		System.out.println("addRemindersFromOperations()");
		SharedPreferences pref = getSharedPreferences();
		Map<String, ?> keys = pref.getAll();
		for (String key : keys.keySet()) {
			if (key.startsWith("OPERATION_USE_REMINDERS_") && pref.getBoolean(key, false)) {
				String id = key.replace("OPERATION_USE_REMINDERS_", "");
				String ocStr = pref.getString("OPERATION_CONFIG_" + id, "");
				if (ocStr.length() > 0) {
					OperationConfig oc = gson.fromJson(ocStr, OperationConfig.class);
					if (oc != null) {
						for (Operation op : oc.getOperations()) {
							DateTime opDate = new DateTime(oc.getOperationDate());
							PatientHelper.addReminder(opDate, oc, op, this);
						}
					}
				}
			}
		}
	}
	
	/**
	 * indexOf uses QuizAnswer.equals, so an answer matching an existing one replaces it in place
	 * and keeps the list order.
	 */
	public synchronized void addQuizWalkAnswer(QuizAnswer qa) {
		String fn = "quiz_answers.txt";
		ArrayList<QuizAnswer> quizAnswerList = getQuizWalkAnswers();
		int index = quizAnswerList.indexOf(qa);
		if (index != -1) {
			quizAnswerList.set(index, qa);
		}
		else {
			quizAnswerList.add(qa);
		}
		
		this.saveFileToDisk(fn, quizAnswerList);
	}

	public synchronized ArrayList<QuizAnswer> getQuizWalkAnswers() {
		String fn = "quiz_answers.txt";
		
		Object obj = this.readFileFromDisk(fn);
		ArrayList<QuizAnswer> quizAnswerList;
		if (obj != null) {
			quizAnswerList = (ArrayList<QuizAnswer>) obj;
		}
		else {
			quizAnswerList = new ArrayList<QuizAnswer>();
		}
		
		// Makes sure the required first name, last name and email fields exist, and saves them so
		// later reads find them. Only the first-name entry is checked; if it is present, the other
		// two are assumed to be present too.
		QuizAnswer qa = new QuizAnswer(QuizAnswer.FIRST_NAME_ID, "", this.getString(R.string.first_name) + "*:");
		if (!quizAnswerList.contains(qa)) {
			QuizAnswer qa1 = new QuizAnswer(QuizAnswer.LAST_NAME_ID, "", this.getString(R.string.last_name) + "*:");
			QuizAnswer qa2 = new QuizAnswer(QuizAnswer.EMAIL_ID, "", this.getString(R.string.email) + "*:");		
			qa.setRequired(true);
			qa1.setRequired(true);
			qa2.setRequired(true);
			quizAnswerList.add(qa);
			quizAnswerList.add(qa1);
			quizAnswerList.add(qa2);
			this.saveFileToDisk(fn, quizAnswerList);
		}
		
		return quizAnswerList;
	}

	/**
	 * Reads the file directly, so the required default fields are not added here. Returns null
	 * when the file is missing or no answer has this id.
	 */
	public synchronized QuizAnswer getQuizWalkAnswer(String id) {
		String fn = "quiz_answers.txt";
		
		Object obj = this.readFileFromDisk(fn);
		if (obj != null) {
			ArrayList<QuizAnswer> quizAnswerList = (ArrayList<QuizAnswer>) obj;
			for (Iterator<QuizAnswer> iterator = quizAnswerList.iterator(); iterator.hasNext();) {
				QuizAnswer curAnswer = iterator.next();
				if (curAnswer.getId().equals(id)) {
					return curAnswer;
				}
			}
		}
		return null;
	}

	/**
	 * Holds a single listener. Setting a new one replaces the old one, and null stops badge
	 * notifications.
	 */
	public synchronized void setBadgeListener(BadgeListener badgeListener) {
		this.badgeListener = badgeListener;
	}

}
