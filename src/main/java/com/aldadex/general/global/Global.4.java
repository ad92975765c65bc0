package com.aldadex.general.global;
import android.support.multidex.MultiDexApplication;
import com.aldadex.general.R;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.objects.Holder;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.Note;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Presentation;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Application-wide store for favorites, notes, documents and update markers. Each collection is
 * read lazily from its own private file with Java serialization and then cached in a field. The
 * ".txt" files hold serialized objects, not text. Every method is synchronized on this instance,
 * so the load-modify-write sequences do not interleave.
 */
public class Global extends MultiDexApplication{

	private ArrayList<Holder> favoritesList;
	private ArrayList<NameObject> authorsFavoriteList;
	private ArrayList<ExhibitorObject> exhibitorFavoritesList;
	private ArrayList<Diagnose> diagnosesFavoriteList;
	private HashMap<String, ArrayList<NameObject>> attendersFavoriteMap;
	private ArrayList<Note> noteList;
	private ArrayList<Presentation> myDocumentsList;
	private HashSet<Integer> updatedSchemeIDs;
	private HashSet<Integer> updatedAuthorIDs;
	private HashSet<String> updatedExhibitorIDs;
	private HashMap<String, Boolean> notUploadedUnconferenceMap;

	/**
	 * Toggles the diagnose in the favorites file. The list is re-read from file on every call
	 * rather than taken from the cache, and the cache is then replaced with it.
	 */
	public synchronized void addOrDeleteDiagnoseToDiagnoseFavorites(Diagnose dia){

		ArrayList<Diagnose> localFavoritesList;
		String fn = "diagnosesFavorites.txt";

		try {
			FileInputStream fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			localFavoritesList = (ArrayList<Diagnose>) in.readObject();
			in.close();
		} catch (IOException e) {
			localFavoritesList = new ArrayList<Diagnose>();
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			localFavoritesList = new ArrayList<Diagnose>();
			e.printStackTrace();
		}

		/** remove elements from list or add them too */
		if(diagnoseIsInFavorites(dia)){
			localFavoritesList.remove(dia);
		}else if(localFavoritesList.contains(dia)){
			localFavoritesList.add(dia);
		}else{
			localFavoritesList.add(dia);
		}

		// The cache is updated before writing. If the write fails, memory and file differ until
		// the next restart.
		diagnosesFavoriteList = localFavoritesList;
		try{
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(localFavoritesList);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){

		}

	}

	/**
	 * Same toggle as for diagnoses, using exhibitorsFavorites.txt and the exhibitor cache.
	 */
	public synchronized void addOrDeleteExhibitorToExhibitorFavorites(ExhibitorObject pdf){

		ArrayList<ExhibitorObject> localFavoritesList = null;
		String fn = "exhibitorsFavorites.txt";

		try {
			FileInputStream fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			localFavoritesList = (ArrayList<ExhibitorObject>) in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			localFavoritesList = new ArrayList<ExhibitorObject>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			localFavoritesList = new ArrayList<ExhibitorObject>();
		}

		/** remove elements from list or add them too */
		if(exhibitorIsInFavorites(pdf)){
			localFavoritesList.remove(pdf);
		}else{
			localFavoritesList.add(pdf);
		}

		exhibitorFavoritesList = localFavoritesList;

		try{
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(localFavoritesList);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){

		}

	}

	/**
	 * Adds, replaces or deletes a note by Note.equals. An empty text means delete, and an empty
	 * new note is never stored.
	 */
	public synchronized void addOrDeleteNoteToNoteList(Note note){

		ArrayList<Note> localFavoritesList = null;
		String fn = "notes.txt";

		try {
			FileInputStream fis = getFileInputStream(fn);
			ObjectInputStream in = new ObjectInputStream(fis);
			localFavoritesList = (ArrayList<Note>) in.readObject();
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
			localFavoritesList = new ArrayList<Note>();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			localFavoritesList = new ArrayList<Note>();
		}

		/** remove elements from list or add them too */
		if(localFavoritesList.contains(note)){

			/** remove if empty */
			if(note.getNoteText().equals("")){
				// remove() drops only the first equal element.
				localFavoritesList.remove(note);
			}else{
				/** update note or e.i. replace note */
				localFavoritesList.remove(note);
				// Removing and re-adding stores the new text and moves the note to the end of the
				// list.
				localFavoritesList.add(note);
			}
		}else{
			/** add if note has text */
			if(!note.getNoteText().equals(""))
				localFavoritesList.add(note);
		}

		// The cache takes the file copy, so anything added only in memory (such as the general
		// note from getNoteList) drops out until getNoteList adds it again.
		noteList = localFavoritesList;

		try{
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(noteList);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){

		}

	}

	/**
	 * add upload to map and write the flag to its entry
	 * @param id
	 * @param register
     */
	public synchronized void addUploadToUnconference(String id, boolean register){
		String fn = "notUploadedUnconferenceMap.txt";

		// After the first load, the map is only read from this field. The file is rewritten but
		// never re-read.
		if(notUploadedUnconferenceMap == null){
			//read from file
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				notUploadedUnconferenceMap = (HashMap<String, Boolean>) in.readObject();
				in.close();
			} catch (IOException e) {
				notUploadedUnconferenceMap = new HashMap<>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				notUploadedUnconferenceMap = new HashMap<>();
				e.printStackTrace();
			}
		}

		//put new value to map
		notUploadedUnconferenceMap.put(id, register);

		for(String s : notUploadedUnconferenceMap.keySet()){
			//now write map to file
			try{
				FileOutputStream fos = getFileOutputStream(fn);
				ObjectOutputStream out = new ObjectOutputStream(fos);
				out.writeObject(notUploadedUnconferenceMap);
				out.flush();
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e){

			}
		}
	}

	/**
	 * remove id from map
	 * @param id
     */
	public synchronized void removeUploadToUnconference(String id){
		String fn = "notUploadedUnconferenceMap.txt";

		// Removing an id that is absent leaves the map unchanged, but the file is still rewritten.
		if(notUploadedUnconferenceMap == null){
			//read from file
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				notUploadedUnconferenceMap = (HashMap<String, Boolean>) in.readObject();
				in.close();
			} catch (IOException e) {
				notUploadedUnconferenceMap = new HashMap<>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				notUploadedUnconferenceMap = new HashMap<>();
				e.printStackTrace();
			}
		}
		//remove id
		notUploadedUnconferenceMap.remove(id);

		try{
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(notUploadedUnconferenceMap);
			out.flush();
			out.close();
		} catch (IOException e){
			e.printStackTrace();
		} catch (Exception e){

		}

	}

	/**
	 * @return Not Uploaded Map for Unconference uploads
     */
	public synchronized HashMap<String, Boolean> getNotUploadedUnconference(){
		String fn = "notUploadedUnconferenceMap.txt";

		// Unlike the add and remove methods, a failed read leaves the field null here. Callers can
		// get null if nothing was loaded earlier.
		if(notUploadedUnconferenceMap == null){
			//read from file
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				notUploadedUnconferenceMap = (HashMap<String, Boolean>) in.readObject();
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return notUploadedUnconferenceMap;
	}

	public synchronized boolean pdfIsInFavorites(PdfObject pdf){

		loadFavoritesList();

		int index;
		if((index = favoritesList.indexOf(pdf)) == -1)
			return false;

		// Removed favorites stay in the list with isAdded false, so a PdfObject that is found can
		// still count as not favorite.
		return favoritesList.get(index).isAdded();

	}

	/**
	 * Loads exhibitorsFavorites.txt only once, and a read failure caches an empty list. Membership
	 * uses ExhibitorObject.equals.
	 */
	public synchronized boolean exhibitorIsInFavorites(ExhibitorObject exh){

		if(exhibitorFavoritesList == null) {
			ArrayList<ExhibitorObject> localFavoritesList = null;
			String fn = "exhibitorsFavorites.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localFavoritesList = (ArrayList<ExhibitorObject>) in.readObject();
				in.close();
				exhibitorFavoritesList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
				exhibitorFavoritesList = new ArrayList<ExhibitorObject>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				exhibitorFavoritesList = new ArrayList<ExhibitorObject>();
			}
		}
		return exhibitorFavoritesList.contains(exh);

	}

	public synchronized boolean diagnoseIsInFavorites(Diagnose dia){

		if(diagnosesFavoriteList == null) {
			ArrayList<Diagnose> localFavoritesList = null;
			String fn = "diagnosesFavorites.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localFavoritesList = (ArrayList<Diagnose>) in.readObject();
				in.close();
				diagnosesFavoriteList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
				diagnosesFavoriteList = new ArrayList<Diagnose>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				diagnosesFavoriteList = new ArrayList<Diagnose>();
			}
		}

		return diagnosesFavoriteList.contains(dia) ? diagnosesFavoriteList.contains(dia) : false;

	}

	public synchronized boolean noteIsInNotes(Note note){

		if(noteList == null) {
			ArrayList<Note> localFavoritesList = null;
			String fn = "notes.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localFavoritesList = (ArrayList<Note>) in.readObject();
				in.close();
				noteList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			}
		}
		return noteList.contains(note);

	}

	/**
	 * The probe note with empty text is only used for indexOf. The match depends on Note.equals,
	 * and the stored note with its text is returned, or null if there is none.
	 */
	public synchronized Note getNoteFromNoteListWithPdf(PdfObject pdf){

		if(noteList == null) {
			ArrayList<Note> localFavoritesList = null;
			String fn = "notes.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localFavoritesList = (ArrayList<Note>) in.readObject();
				in.close();
				noteList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			}
		}
		Note note = new Note(pdf, "");

		int i;
		return ((i = noteList.indexOf(note)) != -1) ? noteList.get(i) : null;

	}

	/**
	 * Same lookup as getNoteFromNoteListWithPdf, keyed by a NameObject.
	 */
	public synchronized Note getNoteFromNoteListWithNO(NameObject no){

		if(noteList == null) {
			ArrayList<Note> localFavoritesList = null;
			String fn = "notes.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localFavoritesList = (ArrayList<Note>) in.readObject();
				in.close();
				noteList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			}
		}
		Note note = new Note(no, "");

		int i;
		return ((i = noteList.indexOf(note)) != -1) ? noteList.get(i) : null;

	}

	/**
	 * Same lookup as getNoteFromNoteListWithPdf, keyed by an ExhibitorObject.
	 */
	public synchronized Note getNoteFromNoteListWithExhibitor(ExhibitorObject eo){

		if(noteList == null) {
			ArrayList<Note> localFavoritesList = null;
			String fn = "notes.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localFavoritesList = (ArrayList<Note>) in.readObject();
				in.close();
				noteList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			}
		}
		Note note = new Note(eo, "");

		int i;
		return ((i = noteList.indexOf(note)) != -1) ? noteList.get(i) : null;

	}

	private synchronized void loadFavoritesList(){
		/**
		 * favoritesList is a list of Holder, which contains PDFObjects with their timestamp and
		 * a boolean if added or deleted from favorites
		 */
		if(favoritesList == null) {
			//create empty list
			ArrayList<Holder> localFavoritesList = new ArrayList<Holder>();
			// The current format is an ArrayList of Holder. Older files hold an ArrayList of
			// PdfObject, and those are converted to Holders in memory. The converted list is only
			// saved when writeFavoritesList runs, so until then each start repeats the conversion
			// with a new timestamp.
			String fn = "favorites.txt";
			//try to load list from file
			try {

				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				Object o = in.readObject();

				//current format: list of Holder
				if(o.getClass().equals(localFavoritesList.getClass())) {

					//cast to Holder list
					localFavoritesList = (ArrayList<Holder>) o;
				//older format: list of PdfObject
				}else{
					//read old favorites file
					ArrayList<PdfObject> oldFavList = (ArrayList<PdfObject>) o;
					//old favorites file gets converted, each entry gets the current time
					for(PdfObject pdf : oldFavList){
						// Converted entries are marked as added, and the load time becomes their
						// timestamp.
						Holder holder = new Holder(pdf.getId(), System.currentTimeMillis(), true, pdf);
						localFavoritesList.add(holder);
					}
				}
				in.close();

				favoritesList = localFavoritesList;
			} catch (IOException e) {
				//if not possile restore list to empty list
				favoritesList = new ArrayList<Holder>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				favoritesList = new ArrayList<Holder>();
				e.printStackTrace();
			}
		}
	}

	private synchronized void writeFavoritesList(){
		try{
			String fn = "favorites.txt";
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(favoritesList);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){

		}
	}

	public synchronized ArrayList<PdfObject> getFavoritesList() {

		loadFavoritesList();
		ArrayList<PdfObject> ret = new ArrayList<PdfObject>();

		// Skips Holders marked as removed, and the caller gets a new list. Changing it does not
		// touch the stored favorites.
		for(Holder holder : favoritesList){
			//List without pdfs that were deleted from favorites
			if(holder.isAdded()){
				ret.add(holder.getPdfObject());
			}
		}
		return ret;
	}

	public synchronized ArrayList<NameObject> getAuthorFavoritesList() {

		// A failed read leaves the field null, so this can return null. Later calls retry the
		// file.
		if(authorsFavoriteList == null) {
			ArrayList<NameObject> localFavoritesList = null;
			String fn = "authorFavorites.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localFavoritesList = (ArrayList<NameObject>) in.readObject();
				in.close();
				authorsFavoriteList = localFavoritesList;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

		}
		return authorsFavoriteList;
	}

	public synchronized ArrayList<NameObject> getAttenderFavoritesList(String name) {

		if(attendersFavoriteMap == null) {
			String fn = "attenderFavorites.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				attendersFavoriteMap = ((HashMap<String, ArrayList<NameObject>>) in.readObject());
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
				attendersFavoriteMap = new HashMap<>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				attendersFavoriteMap = new HashMap<>();
			}
		}

		// An unknown name gets a new empty list that is not put into the map. Changes to it are
		// not kept.
		ArrayList<NameObject> list = attendersFavoriteMap.get(name);
		if(list == null){
			list = new ArrayList<NameObject>();
		}
		return list;
	}

	/**
	 * Returns the cached list itself, not a copy.
	 */
	public synchronized ArrayList<Note> getNoteList() {

		if(noteList == null) {
			ArrayList<Note> localNoteList = null;
			String fn = "notes.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localNoteList = (ArrayList<Note>) in.readObject();
				in.close();
				noteList = localNoteList;
			} catch (IOException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				noteList = new ArrayList<Note>();
			}

		}

		// The general note with id "-1" is added only to the in-memory list and is not written to
		// notes.txt here. It is appended at most once while the cache lives.
		Note generalNote = new Note("-1","", this.getString(R.string.note_general));
		if(!noteList.contains(generalNote)) {
			noteList.add(generalNote);
		}

		return noteList;
	}

	public synchronized ArrayList<Presentation> getMyDocumentsList() {

		if(myDocumentsList == null) {
			ArrayList<Presentation> localFavoritesList = null;
			String fn = "myDocuments.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localFavoritesList = (ArrayList<Presentation>) in.readObject();
				in.close();
				myDocumentsList = localFavoritesList;
			} catch (IOException e) {
				myDocumentsList = new ArrayList<Presentation>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				myDocumentsList = new ArrayList<Presentation>();
				e.printStackTrace();
			}

		}

		return myDocumentsList;
	}

	/**
	 * Appends without a duplicate check.
	 */
	public synchronized void addToMyDocumentsList(Presentation pres){

		String fn = "myDocuments.txt";
		// This is the cached list, so the add below already changes the cache before the write.
		ArrayList<Presentation> localFavoritesList = getMyDocumentsList();

		localFavoritesList.add(pres);

		myDocumentsList = localFavoritesList;

		try{
			FileOutputStream fos = getFileOutputStream(fn);
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(myDocumentsList);
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e){

		}

	}

	/**
	 * Returns the live cached set. Changes to it stay in memory, since this class never writes it
	 * back to updatedSchemeIDs.txt.
	 */
	public synchronized HashSet<Integer> getUpdatedSchemeIDs() {

		if (updatedSchemeIDs == null) {
			HashSet<Integer> localUpdatedScheduleList = null;
			String fn = "updatedSchemeIDs.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localUpdatedScheduleList = (HashSet<Integer>) in.readObject();
				in.close();
				updatedSchemeIDs = localUpdatedScheduleList;
			} catch (IOException e) {
				updatedSchemeIDs = new HashSet<>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				updatedSchemeIDs = new HashSet<>();
				e.printStackTrace();
			}

		}
		return updatedSchemeIDs;
	}

	/**
	 * Same as getUpdatedSchemeIDs, for updatedAuthorIDs.txt. Changes to the returned set are not
	 * written back.
	 */
	public synchronized HashSet<Integer> getUpdatedAuthorIDs() {

		if (updatedAuthorIDs == null) {
			HashSet<Integer> localUpdatedScheduleList = null;
			String fn = "updatedAuthorIDs.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localUpdatedScheduleList = (HashSet<Integer>) in.readObject();
				in.close();
				updatedAuthorIDs = localUpdatedScheduleList;
			} catch (IOException e) {
				updatedAuthorIDs = new HashSet<>();
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				updatedAuthorIDs = new HashSet<>();
				e.printStackTrace();
			}

		}
		return updatedAuthorIDs;
	}

	/**
	 * Same as getUpdatedSchemeIDs, for updatedExhibitorIDs.txt, with String ids. Changes to the
	 * returned set are not written back.
	 */
	public synchronized HashSet<String> getUpdatedExhibitorIDs() {

		if (updatedExhibitorIDs == null) {
			HashSet<String> localUpdatedScheduleList = null;
			String fn = "updatedExhibitorIDs.txt";
			try {
				FileInputStream fis = getFileInputStream(fn);
				ObjectInputStream in = new ObjectInputStream(fis);
				localUpdatedScheduleList = (HashSet<String>) in.readObject();
				in.close();
				updatedExhibitorIDs = localUpdatedScheduleList;
			} catch (IOException e) {
				e.printStackTrace();
				updatedExhibitorIDs = new HashSet<>();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				updatedExhibitorIDs = new HashSet<>();
			}

		}
		return updatedExhibitorIDs;
	}
}
