package com.aldadex.general.objects;

import com.aldadex.general.helper.Helper;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

/**
 * One event or abstract of scheme.plist (its day as schemeDetail, its start and end), also used as
 * the id holder of a form. The plist keys are named after the fields; authors, coAuthors and
 * moderators are arrays of name_objects.plist ids and categories an array of category
 * dictionaries.
 */
public class PdfObject extends PlistObject implements Serializable {
	
	private int id;
	private String title = "";
	private int schemeDetail;
	private String institution = "";
	private String moderator = "";
	private Date start;
	private Date end;
	private ArrayList<NameHolder> authors = new ArrayList<NameHolder>();
	private ArrayList<NameHolder> coAuthors = new ArrayList<NameHolder>();
	private ArrayList<NameHolder> moderators = new ArrayList<NameHolder>();
	private ArrayList<Category> categories = new ArrayList<Category>();
	
	public PdfObject() {
	}
	
	public PdfObject(NSDictionary dic) {
		id = getIntegerFromDic("id", dic);
		title = getStringFromDic("title", dic);
		schemeDetail = getIntegerFromDic("schemeDetail", dic);
		institution = getStringFromDic("institution", dic);
		moderator = getStringFromDic("moderator", dic);
		start = getDateFromDic("start", dic);
		end = getDateFromDic("end", dic);
		authors = getNameHolders("authors", dic);
		coAuthors = getNameHolders("coAuthors", dic);
		moderators = getNameHolders("moderators", dic);
		
		NSArray array = (NSArray) dic.objectForKey("categories");
		if (array != null) {
			for (int i = 0; i < array.count(); i++) {
				categories.add(new Category((NSDictionary) array.objectAtIndex(i)));
			}
		}
	}
	
	private ArrayList<NameHolder> getNameHolders(String key, NSDictionary dic) {
		ArrayList<NameHolder> list = new ArrayList<NameHolder>();
		NSArray array = (NSArray) dic.objectForKey(key);
		if (array != null) {
			for (int i = 0; i < array.count(); i++) {
				list.add(new NameHolder(((NSNumber) array.objectAtIndex(i)).intValue()));
			}
		}
		return list;
	}
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getSchemeDetail() {
		return schemeDetail;
	}
	
	public void setSchemeDetail(int schemeDetail) {
		this.schemeDetail = schemeDetail;
	}
	
	public String getInstitution() {
		return institution;
	}
	
	public String getModerator() {
		return moderator;
	}
	
	public Date getStart() {
		return start;
	}
	
	public Date getEnd() {
		return end;
	}
	
	public ArrayList<NameHolder> getAuthorsArray() {
		return authors;
	}
	
	public ArrayList<NameHolder> getCoAuthorsArray() {
		return coAuthors;
	}
	
	public ArrayList<NameHolder> getModeratorsArray() {
		return moderators;
	}
	
	public ArrayList<Category> getCategories() {
		return categories;
	}
	
	/**
	 * Authors, co-authors and moderators.
	 */
	public ArrayList<NameObject> getNameObjects() {
		ArrayList<NameHolder> all = new ArrayList<NameHolder>(authors);
		all.addAll(coAuthors);
		all.addAll(moderators);
		return Helper.convertHolderToNameObjectsArray(all);
	}
	
	public ArrayList<NameObject> getNameObjectsJustAuthAndMod() {
		ArrayList<NameHolder> all = new ArrayList<NameHolder>(authors);
		all.addAll(moderators);
		return Helper.convertHolderToNameObjectsArray(all);
	}
	
	/**
	 * The same event: the same id. A favourite's Holder counts as its event, since the favourites
	 * list of Holders is searched with a PdfObject.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof Holder)
			return ((Holder) o).getId() == id;
		return o instanceof PdfObject && ((PdfObject) o).id == id;
	}
	
	/**
	 * Whether everything but the id is the same too.
	 */
	public boolean otherAttributesEqual(PdfObject pdf) {
		return title.equals(pdf.title)
				&& schemeDetail == pdf.schemeDetail
				&& institution.equals(pdf.institution)
				&& moderator.equals(pdf.moderator)
				&& start.equals(pdf.start)
				&& end.equals(pdf.end)
				&& authors.equals(pdf.authors)
				&& coAuthors.equals(pdf.coAuthors)
				&& moderators.equals(pdf.moderators)
				&& categories.equals(pdf.categories);
	}
}
