/*
 * Feeds an Android list or grid of people (NameObject) and acts as the section index for its fast
 * scroller. The constructor can append starred copies of favourites, then updateSectionList turns
 * the list order into parallel arrays of section keys and start positions. getView uses listType
 * and colCount to choose a cell layout, fills it through a cached holder, and marks the star from
 * the favourite lists held in the application state. getView reads the section arrays to show a
 * header on the first row of each section after the first. setData replaces the list without
 * rebuilding sections, which stay as built until updateSectionList runs again.
 */
package com.aldadex.general.authorView;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.AuthorSort;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.global.Global;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.objects.NameObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class AuthorTableAdapter extends ArrayAdapter<NameObject> implements SectionIndexer {

	private LayoutInflater mInflater;
	private ArrayList<NameObject> nameList;
	private AuthorSort currentSort;
	/**
	 * Section keys in the order they first appear; sectionPos holds each one's start row at the
	 * same index.
	 */
	private String[] sections;
	/**
	 * Ascending by construction, so getView can binary-search it.
	 */
	private int[] sectionPos;

	/**
	 * Maps each section key to a start row; when a key appears again later in the list, the later
	 * row replaces the earlier one.
	 */
	private HashMap<String, Integer> azIndexer;
	private HashMap<String, Integer> attenders;
	private Global appState;
	private ListType listType;
	private String filename;

	private boolean useOnlyList;
	/**
	 * Values above 1 select the waterfall cells; 1 or less selects the plain list cells.
	 */
	private int colCount;

	/**
	 * Caches the views of an attender or QR-scan cell so that a recycled cell skips findViewById;
	 * the waterfall layout fills only some of these fields.
	 */
	static class AttenderViewHolder {
		TextView author;
		ImageView photo;
		ImageView starButton;
		ImageView disclosure;
		TextView institution;
		LinearLayout cellDivider;
		
		TextView cellHeader;
		LinearLayout cellHeaderDivider;
		LinearLayout cellHeaderLayout;
	}

	/**
	 * Cached views for author cells; unlike the attender holder it has no divider fields.
	 */
	static class AuhtorsViewHolder {
		TextView author;
		ImageView photo;
		ImageView starButton;
		ImageView disclosure;
		TextView institution;
		
		TextView cellHeader;
		LinearLayout cellHeaderLayout;
	}

	public AuthorTableAdapter(Context context, int resource,
			int textViewResourceId, List<NameObject> objects, AuthorSort sort, ListType listType, String filename, int colCount, boolean useOnlyList) {
		super(context, resource, textViewResourceId, objects);
		this.listType = listType;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cast requires the caller to pass an ArrayList, otherwise it throws
		// ClassCastException.
		this.nameList = (ArrayList<NameObject>) objects;
		this.currentSort = sort;
		this.appState = ((Global) context.getApplicationContext());
		this.attenders = appState.getUnconferenceMap(appState.getProjectName());
		this.filename = filename;
		this.colCount = colCount;
		this.useOnlyList = useOnlyList;

		// Wirkt sich nur aus wenn ListType.AUTHORS oder ListType.ATTENDER
		// und wenn useOnlyList = true -> "Favoriten" sind gefiltert
		if (useOnlyList && (listType == ListType.AUTHORS || listType == ListType.ATTENDERS)) {
			
			// Stays null for other list types, but the enclosing condition only admits AUTHORS or
			// ATTENDERS.
			ArrayList<NameObject> favoriteList = null;
			if(listType == ListType.AUTHORS)
				favoriteList = appState.getAuthorFavoritesList();
			else if(listType == ListType.ATTENDERS)
				favoriteList = (ArrayList<NameObject>)appState.getAttenderFavoritesList(filename).clone();
			
			for (int i = 0; i < favoriteList.size(); i++) {

				NameObject favNo = favoriteList.get(i);
				
				// Only favourites already in the list are duplicated, matched by
				// NameObject.equals. The original entry keeps its place, so a favourite shows
				// twice: once in its letter section and once as a copy at the end.
				if(nameList.contains(favNo)) {
					
					// The copy gets the favourite flag, not the shared favourite object, so
					// getKeyBySort puts only the copy under the star key.
					NameObject no = new NameObject(favNo);
					no.setFavorited(true);
					nameList.add(no);
				}
			}
		}

		// Runs after the copies are appended, so the star section counts in the index.
		updateSectionList(sort);
	}

	/**
	 * Gives the one-character section key for an entry, upper-cased. For FIRST and LAST it falls
	 * back to the other name part when the chosen one is empty; CITY has no fallback. It returns
	 * an empty string when nothing applies, and empty-key entries form their own section.
	 */
	private String getKeyBySort(AuthorSort sort, NameObject no) {
		String ret = "";

		// Favoriten bekommen einen eigenen Abschnitt
		if(no.isFavorited()) {
			// Favourite copies all share this key whatever the sort, so they form one section.
			ret = "★";
		} else {
			switch (sort) {
			case FIRST:
				if (no.getFirstName().length() > 0)
					ret = no.getFirstName().substring(0, 1).toUpperCase();
				else if (no.getLastName().length() > 0)
					ret = no.getLastName().substring(0, 1).toUpperCase();
				break;
			case LAST:
				if (no.getLastName().length() > 0)
					ret = no.getLastName().substring(0, 1).toUpperCase();
				else if (no.getFirstName().length() > 0)
					ret = no.getFirstName().substring(0, 1).toUpperCase();
				break;
			case CITY:
				if (no.getCity().length() > 0)
					ret = no.getCity().substring(0, 1).toUpperCase();
				break;
			default:
				break;
			}
		}
		
		return ret;
	}

	/**
	 * Walks the list once and opens a section whenever the key differs from the previous row's
	 * key. It does not sort, so keys must already be grouped. Example: keys A,A,B,★,★ give
	 * sections [A,B,★] and sectionPos [0,2,3].
	 */
	public void updateSectionList(AuthorSort sort) {
		azIndexer = new HashMap<String, Integer>();
		this.currentSort = sort;
		// The start value is empty, so a first row whose key is also empty opens no section, and
		// the empty-key rows join no section.
		String last = "";

		ArrayList<String> sectionList = new ArrayList<String>();
		ArrayList<Integer> posList = new ArrayList<Integer>();

		for (int i = 0; i < nameList.size(); i++) {
			NameObject no = nameList.get(i);
			String comp = getKeyBySort(sort, no);
			// A key that comes back after a different one opens a second section with the same
			// label.
			if (!comp.equals(last)) {
				last = comp;
				azIndexer.put(last, i);
				sectionList.add(last);
				posList.add(i);
			}
		}

		sections = new String[sectionList.size()];
		for (int i = 0; i < sectionList.size(); i++) {
			sections[i] = sectionList.get(i);
		}

		sectionPos = new int[posList.size()];
		for (int i = 0; i < posList.size(); i++) {
			sectionPos[i] = posList.get(i);
		}
	}

	/*
	 * (non-Javadoc) 2 different types of cells. Normal cell with author info
	 * and waterfall cell with author's image for item view layout.
	 * 
	 * @see android.widget.ArrayAdapter#getViewTypeCount()
	 */
	@Override
	public int getViewTypeCount() {
		// Two view types keep ListView from passing a waterfall cell back as a list cell or the
		// other way round.
		return 2;
	}

	/*
	 * (non-Javadoc) If we are using the default view count then use
	 * type 0 for the normal cell with author info. If we are
	 * using more than one column, then we are doing a waterfall layout so use
	 * type 1 to display the author's image instead.
	 * 
	 * @see android.widget.ArrayAdapter#getItemViewType(int)
	 */
	@Override
	public int getItemViewType(int position) {

		// Depends only on colCount, so the setColumnCount call below changes every row's type at
		// once.
		return colCount <= 1 ? 0 : 1;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Global appState = (Global) getContext()
				.getApplicationContext();
		
		// The fallback value is stored in the field, so later calls keep it even if the search
		// type changes.
		if(listType == null) {
			
			listType = appState.getSearchType();
		}
		
		if (listType == ListType.AUTHORS || listType == ListType.AUTHORS_FAVORITES) {
			// The waterfall cell has no section header or disclosure, so those holder fields stay
			// null here.
			if (colCount > 1) { //Waterfall Cell
				AuhtorsViewHolder holder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.author_cell_waterfall,
							parent, false);
					holder = new AuhtorsViewHolder();
					holder.author = (TextView) convertView
							.findViewById(R.id.my_event_waterfall_text);
					holder.institution = (TextView) convertView
							.findViewById(R.id.author_cell_institution);
					holder.starButton = (ImageView) convertView
							.findViewById(R.id.cell_star_button);
					holder.photo = (ImageView) convertView
							.findViewById(R.id.my_event_waterfall_cell_picture);
					convertView.setTag(holder);
				} else {
					holder = (AuhtorsViewHolder) convertView.getTag();
				}
				
				final NameObject no = nameList.get(position);
				holder.author.setText(no.getFirstLastName());
				// Shows the institution, or the city if there is no institution, upper-cased in
				// both cases.
				if (no.getInstitution().length() != 0) {
					holder.institution.setVisibility(View.VISIBLE);
					holder.institution.setText(no.getInstitution()
							.toUpperCase());
				}else if(no.getCity().length() != 0){					//If no Institution use city as optional field
					holder.institution.setVisibility(View.VISIBLE);
					holder.institution.setText(no.getCity().toUpperCase());					
						
				} else {
					// INVISIBLE keeps the line's space, so waterfall cells keep the same height
					// when there is no subtitle.
					holder.institution.setVisibility(View.INVISIBLE);
				}
				// The default tag holds the row position and the R.string.selected key holds 1 or
				// 0. Whatever reads the star's tags can find the entry and its current state
				// without reaching the adapter.
				holder.starButton.setTag(Integer.valueOf(position));

				if (appState.authorIsInAuthorList(no)) {
					holder.starButton.setImageDrawable(appState
							.getStarSelected());
					holder.starButton.setTag(R.string.selected,
							Integer.valueOf(1));
				} else {
					holder.starButton.setImageDrawable(appState.getStar());
					holder.starButton.setTag(R.string.selected,
							Integer.valueOf(0));
				}
				// The width and height passed for waterfall images are twice the list-cell sizes
				// further down.
				if (no.getPhoto().length() != 0) {
					holder.photo.setVisibility(View.VISIBLE);
					ImageHelper.setImageToViewWithHideIfNotFound(
							no.getPhoto(), "", holder.photo, appState.getDip(200), appState.getDip(150), appState);
				} else {
					holder.photo.setVisibility(View.GONE);
				}
				convertView.setId(position);
			} else { //Normal List Layout Cell
				AuhtorsViewHolder holder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.author_cell,
							parent, false);
					holder = new AuhtorsViewHolder();
					holder.author = (TextView) convertView
							.findViewById(R.id.my_event_waterfall_text);
					holder.institution = (TextView) convertView
							.findViewById(R.id.author_cell_institution);
					holder.cellHeaderLayout = (LinearLayout) convertView
							.findViewById(R.id.cell_header_layout);
					holder.cellHeader = (TextView) convertView
							.findViewById(R.id.cell_header);
					holder.starButton = (ImageView) convertView
							.findViewById(R.id.cell_star_button);
					holder.photo = (ImageView) convertView
							.findViewById(R.id.my_event_waterfall_cell_picture);
					holder.disclosure = (ImageView) convertView
							.findViewById(R.id.disclosure);

					int color1 = convertView.getResources().getColor(
							R.color.disclosure);

					// Multiplying by 0 and then adding color1 turns every pixel of the icon to the
					// disclosure color. It runs only at inflation, because a recycled cell keeps
					// the filter on its drawable.
					LightingColorFilter lc = new LightingColorFilter(0, color1);
					holder.disclosure.getDrawable().setColorFilter(lc);
					convertView.setTag(holder);
				} else {
					holder = (AuhtorsViewHolder) convertView.getTag();
				}
				final NameObject no = nameList.get(position);
				holder.author.setText(no.getFirstLastName());
				if (no.getInstitution().length() != 0) {
					holder.institution.setVisibility(View.VISIBLE);
					holder.institution.setText(no.getInstitution()
							.toUpperCase());
				}else if(no.getCity().length() != 0){					//If no Institution use city as optional field
					holder.institution.setVisibility(View.VISIBLE);
					holder.institution.setText(no.getCity().toUpperCase());					
						
				} else {
					// In list cells a missing subtitle collapses with GONE, unlike the waterfall
					// branch above.
					holder.institution.setVisibility(View.GONE);
				}
				holder.starButton.setTag(Integer.valueOf(position));
				if (appState.authorIsInAuthorList(no)) {
					holder.starButton.setImageDrawable(appState
							.getStarSelected());
					holder.starButton.setTag(R.string.selected,
							Integer.valueOf(1));
				} else {
					holder.starButton.setImageDrawable(appState.getStar());
					holder.starButton.setTag(R.string.selected,
							Integer.valueOf(0));
				}
				if (no.getPhoto().length() != 0) {
					holder.photo.setVisibility(View.VISIBLE);
					ImageHelper.setImageToViewWithHideIfNotFound(
							no.getPhoto(), "", holder.photo, appState.getDip(100), appState.getDip(70),
							appState);
				} else {
					holder.photo.setVisibility(View.GONE);
				}
				convertView.setId(position);
				// binarySearch returns a non-negative index only when this row starts a section,
				// and that index also finds the label in sections.
				final int place = Arrays.binarySearch(sectionPos, position);
				// Row 0 never shows a header. Example with sectionPos [0,2,3]: rows 2 and 3 show
				// headers and rows 0, 1 and 4 do not.
				if (position > 0 && place >= 0) {
					holder.cellHeaderLayout.setVisibility(View.VISIBLE);
					holder.cellHeader.setVisibility(View.VISIBLE);
					holder.cellHeader.setText(sections[place]);
				} else {
					holder.cellHeaderLayout.setVisibility(View.GONE);
					holder.cellHeader.setVisibility(View.GONE);
				}
			}
		} else if (listType == ListType.ATTENDERS || listType == ListType.QR_SCANS) {
			if (colCount > 1) { //Waterfall Cell
				AttenderViewHolder holder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(
							R.layout.author_cell_waterfall,
							parent, false);
					holder = new AttenderViewHolder();
					holder.author = (TextView) convertView
							.findViewById(R.id.my_event_waterfall_text);
					holder.institution = (TextView) convertView
							.findViewById(R.id.author_cell_institution);
					holder.starButton = (ImageView) convertView
							.findViewById(R.id.cell_star_button);
					holder.photo = (ImageView) convertView
							.findViewById(R.id.my_event_waterfall_cell_picture);
					convertView.setTag(holder);
				} else {
					holder = (AttenderViewHolder) convertView.getTag();
				}
				final NameObject no = nameList.get(position);
				holder.author.setText(no.getFirstLastName());
				if (no.getInstitution().length() != 0) {
					holder.institution.setVisibility(View.VISIBLE);
					holder.institution.setText(no.getInstitution()
							.toUpperCase());
				}else if(no.getCity().length() != 0){					//If no Institution use city as optional field
					holder.institution.setVisibility(View.VISIBLE);
					holder.institution.setText(no.getCity().toUpperCase());					
						
				} else {
					holder.institution.setVisibility(View.INVISIBLE);
				}
				holder.starButton.setTag(Integer.valueOf(position));

				if (appState.attenderIsInAttenderList(no, filename)) {
					holder.starButton.setImageDrawable(appState
							.getStarSelected());
					holder.starButton.setTag(R.string.selected,
							Integer.valueOf(1));
				} else {
					holder.starButton.setImageDrawable(appState.getStar());
					holder.starButton.setTag(R.string.selected,
							Integer.valueOf(0));
				}
				if (no.getPhoto().length() != 0) {
					holder.photo.setVisibility(View.VISIBLE);
					ImageHelper.setImageToViewWithHideIfNotFound(
							no.getPhoto(), "", holder.photo, appState.getDip(200), appState.getDip(150), appState);
				} else {
					holder.photo.setVisibility(View.GONE);
				}
				convertView.setId(position);
			} else {
				AttenderViewHolder holder = null;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.attender_cell,
							parent, false);
					holder = new AttenderViewHolder();
					holder.author = (TextView) convertView
							.findViewById(R.id.my_event_waterfall_text);
					holder.institution = (TextView) convertView
							.findViewById(R.id.attender_cell_institution);
					holder.cellHeaderLayout = (LinearLayout) convertView
							.findViewById(R.id.cell_header_layout);
					holder.cellHeader = (TextView) convertView
							.findViewById(R.id.cell_header);
					holder.cellHeaderDivider = (LinearLayout) convertView
							.findViewById(R.id.cell_header_divider);
					holder.photo = (ImageView) convertView
							.findViewById(R.id.attender_cell_photo);
					holder.starButton = (ImageView) convertView
							.findViewById(R.id.cell_star_button);
					holder.disclosure = (ImageView) convertView
							.findViewById(R.id.disclosure);
					holder.cellDivider = (LinearLayout) convertView
							.findViewById(R.id.cell_divider);
					
					int color1 = convertView.getResources().getColor(R.color.disclosure);

					LightingColorFilter lc = new LightingColorFilter(0, color1);
					holder.disclosure.getDrawable().setColorFilter(lc);
					convertView.setTag(holder);
				} else {
					holder = (AttenderViewHolder) convertView.getTag();
				}

				// Settings of the current project; they decide below whether the cell uses the
				// RK-design spacing and dividers.
				final SettingsList sl = appState.getSL(appState.getProjectName());
				final NameObject no = nameList.get(position);
				holder.author.setText(no.getFirstLastName());
				holder.institution.setText(no.getInstitution());
				holder.starButton.setTag(Integer.valueOf(position));
				
				// QR-scan rows hide the star, so the star's image and selected tag are set only
				// for attenders.
				if(listType == ListType.QR_SCANS) {
					
					holder.starButton.setVisibility(View.GONE);
					
				} else if(listType == ListType.ATTENDERS) {
					
					holder.starButton.setVisibility(View.VISIBLE);
					if (appState.attenderIsInAttenderList(no, filename)) {
						holder.starButton.setImageDrawable(appState
								.getStarSelected());
						holder.starButton.setTag(R.string.selected,
								Integer.valueOf(1));
					} else {
						holder.starButton.setImageDrawable(appState.getStar());
						holder.starButton.setTag(R.string.selected,
								Integer.valueOf(0));
					}
				}
				
				// Resets padding on every bind, because a recycled cell may still carry the 3-dip
				// top or 10-dip left padding from a previous row.
				holder.author.setPadding(0, 0, 0, 0);
				if (no.getInstitution().length() != 0) {
					holder.institution.setVisibility(View.VISIBLE);
					holder.institution.setText(no.getInstitution()
							.toUpperCase());
				} else {
					
					if(listType == ListType.QR_SCANS) {
						
						holder.institution.setVisibility(View.INVISIBLE);						
						
					} else if(no.getCity().length() != 0) { //If no Institution use city as optional field
						
						holder.institution.setVisibility(View.VISIBLE);
						holder.institution.setText(no.getCity().toUpperCase());
						
					} else {
						
						holder.institution.setVisibility(View.GONE);
						// With no subtitle, the extra top padding moves the name down a little in
						// the cell.
						holder.author.setPadding(0, appState.getDip(3), 0, 0);
					}
				}
				if (no.getPhoto().length() != 0) {
					holder.photo.setVisibility(View.VISIBLE);
					ImageHelper.setImageToViewWithHideIfNotFound(
							no.getPhoto(), "", holder.photo, appState.getDip(100), appState.getDip(70),
							appState);
				} else {
					holder.photo.setVisibility(View.GONE);
				}
				holder.disclosure.setVisibility(View.VISIBLE);
				
				// With RK design, the setPadding calls replace the whole padding, so the 3-dip top
				// offset set above is lost.
				if(sl.isUseRKDesign()) {
					holder.cellDivider.setVisibility(View.VISIBLE);
					
					holder.author.setPadding(appState.getDip(10), 0, 0, 0);
					holder.institution.setPadding(appState.getDip(10), 0, 0, 0);
				} else {
					
					holder.cellDivider.setVisibility(View.GONE);
				}
				
				convertView.setId(position);
				final int place = Arrays.binarySearch(sectionPos, position);
				if (position > 0 && place >= 0) {
					
					holder.cellHeaderLayout.setVisibility(View.VISIBLE);
					holder.cellHeader.setVisibility(View.VISIBLE);
					holder.cellHeader.setText(sections[place]);
					
					// In this branch only the non-RK case hides the header divider.
					if(!sl.isUseRKDesign()) {
						
						holder.cellHeaderDivider.setVisibility(View.GONE);
					} else {
						
						holder.cellHeader.setPadding(appState.getDip(15), appState.getDip(25), 0, 0);
					}
					
				} else {
					
					holder.cellHeaderLayout.setVisibility(View.GONE);
					holder.cellHeader.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// Counts the list the adapter currently holds, including any favourite copies added by the
		// constructor.
		return nameList.size();
	}

	@Override
	public int getPositionForSection(int section) {
		// Any index past the end gives row 1. With no sections at all, every request lands here.
		if (section >= sections.length) {
			return 1;
		}
		String letter = sections[section];
		// Every label in sections was also put in azIndexer, so the lookup does not miss. For a
		// repeated label it gives the later start row.
		return azIndexer.get(letter);
	}

	@Override
	public int getSectionForPosition(int position) {
		int index = 0;
		// Linear scan over consecutive start rows. Example with sectionPos [0,2,3]: row 1 gives 0
		// and row 2 gives 1.
		for (index = 0; index < sectionPos.length - 1; index++) {
			if (position >= sectionPos[index] && position < sectionPos[index + 1])
				return index;
		}
		// A row at or after the last start gets the last index, as does any row before
		// sectionPos[0]. For example, row 4 gives 2 above. An empty array gives 0.
		return index;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}

	public void authorViewOnClick(final Object sender) {

	}

	/**
	 * Returns the same array that getView searches, not a copy.
	 */
	public int[] getSectionPos() {
		return sectionPos;
	}
	
	public void setData(ArrayList<NameObject> data) {
		
		// Sections are not rebuilt here, so call updateSectionList afterwards or headers and the
		// fast scroller will describe the old list.
		this.nameList = data;
	}
	
	public void setColumnCount(int colCount) {
		
		// Takes effect on the next getView calls, which then choose the waterfall or list layout
		// and view type from the new value.
		this.colCount = colCount;
	}
}
