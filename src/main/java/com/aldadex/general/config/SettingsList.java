/*
 * Holds one parsed configuration: raw strings such as dates, titles and ids, many boolean feature
 * flags, eight named ARGB colors, category colors looked up by name or by int id, and lists of
 * rooms, categories and supported languages. Setters take raw text and convert it where needed:
 * dates in yyyy-MM-dd form become Joda DateTime values, and color strings become Android color
 * ints through Color.parseColor. Each color getter returns 0 when nothing usable is stored, so 0
 * serves as the unset value. No call order is required, except that a derived value such as a
 * DateTime or category color reflects only what was set before it is read.
 */
package com.aldadex.general.config;

import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.Room;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.joda.time.DateTime;

public class SettingsList {

	ArrayList<String> filesToDownload = new ArrayList<String>();
	ArrayList<String> filesToDownloadWithoutModifying = new ArrayList<String>();
	
	/**
	 * Two separate maps for category colors, one keyed by name and one by numeric id. Values stay
	 * as raw strings and are parsed only when getCategoryColor reads them, so a bad string fails
	 * at lookup time, not when it is added.
	 */
	HashMap<String, String> categoryColors = new HashMap<String, String>();
	HashMap<Integer, String> categoryColorsId = new HashMap<Integer, String>();
	
	/**
	 * Starts as an empty list; setRooms replaces the reference with the caller's list rather than
	 * copying its contents.
	 */
	ArrayList<Room> rooms = new ArrayList<Room>();
	
	/**
	 * Read by getCategoriesWithoutNotSpec and getCategoryColorNew; setCategories swaps in the
	 * caller's list by reference.
	 */
	private ArrayList<Category> categories = new ArrayList<Category>();
	
	private ArrayList<String> supportedLanguages = new ArrayList<String>();

	private String startDate;
	private String endDate;
	/**
	 * Parsed forms of startDate and endDate. They stay null until the matching setter parses
	 * successfully, and keep their previous value if a later parse fails.
	 */
	private DateTime startDateD;
	private DateTime endDateD;
	private String title;
	private String topTitle;
	private String zipFileUrl;
	private String id;
	private String serverCreds;
	private String crittercismId;
	private String googleAnalyticsId;
	private String cmeClient;
	
	private String defaultEmailText;
	
	private Typeface font;
	
	private boolean useFilter;
	private boolean useFilterAsHighlight;
	private boolean useCategoryButton;
	private boolean useFormInsteadOfAbstract;
	private boolean useGraphicalSchedule;
	private boolean useSplash;
	private boolean useInternalPushForEvent;
	private boolean useInternalPushForEventForm;
	private boolean useUpdatedNotification;
	private boolean useProgramme;
	private boolean useExhibitorQuiz;
	private boolean useCategoryColors;
	private boolean useAskModerator;
	private boolean useFormPerEvent;
	private boolean useSkipNotes;
	private boolean useSkipNotesForExhibitor;
	private boolean useClickableNameObjects;
	private boolean useHideSlider;
	private boolean useAddProjectsByPassword;
	private boolean useMentometer;
	private boolean useImprovedDownload;
	private boolean usePoweredBy;
	
	private boolean useRKDesign;
	private boolean useRKDesignNavBar;
	private boolean useTranslucentNavBarInHome;
	private boolean useHomeBackground;
	
	private boolean eventsInGeneral;
	private boolean clinic;
	private boolean portal;
	private boolean client;
	
	private boolean useOnlyPasswordInClient;
	private boolean useSearchInInfo;
	private boolean useOnlyTopTitle;
	private boolean useOnlyTopLogo;
	private boolean hideInfoLogos;

	private String username;
	private String password;

	// colors
	private int slidingMenuHeaderBackground;
	private int slidingMenuMainBackground;
	private int slidingMenuText;
	private int slidingMenuDivider;
	private int homeNavigationBarBack;
	private int homeNavigationBarFront;
	private int homeBackgroundTop;
	private int homeBackgroundBottom;

	/**
	 * Sets every named color to 0, which Java already does for int fields. In Android's ARGB int
	 * form, 0 is fully transparent black, and getColorWithName returns the same 0 for unknown
	 * names.
	 */
	public SettingsList() {
		slidingMenuHeaderBackground = 0;
		slidingMenuMainBackground = 0;
		slidingMenuText = 0;
		slidingMenuDivider = 0;
		homeNavigationBarBack = 0;
		homeNavigationBarFront = 0;
		homeBackgroundTop = 0;
		homeBackgroundBottom = 0;
	}

	/**
	 * Input shorter than four characters, or null, is ignored and the stored color is left as it
	 * was. Otherwise a missing '#' is added, so "FF0000" becomes "#FF0000" before parsing. The
	 * name match ignores case, and an unknown name changes nothing. A string that passes the
	 * length check but is not a color Color.parseColor accepts makes it throw
	 * IllegalArgumentException.
	 */
	public void setColorWithName(String name, String color) {
		System.out.println("setColorWithName(), " + name + ": " + color);
		if (color != null && color.length() > 3) {
			if (!color.startsWith("#"))
				color = "#" + color;

			// The name is dereferenced here, so a null name only reaches this line with a usable
			// color and then throws NullPointerException.
			if (name.equalsIgnoreCase("slidingMenuHeaderBackground"))
				slidingMenuHeaderBackground = Color.parseColor(color);
			else if (name.equalsIgnoreCase("slidingMenuMainBackground"))
				slidingMenuMainBackground = Color.parseColor(color);
			else if (name.equalsIgnoreCase("slidingMenuText"))
				slidingMenuText = Color.parseColor(color);
			else if (name.equalsIgnoreCase("slidingMenuDivider"))
				slidingMenuDivider = Color.parseColor(color);
			else if (name.equalsIgnoreCase("homeNavigationBarBack"))
				homeNavigationBarBack = Color.parseColor(color);
			else if (name.equalsIgnoreCase("homeNavigationBarFront"))
				homeNavigationBarFront = Color.parseColor(color);
			else if (name.equalsIgnoreCase("homeBackgroundTop"))
				homeBackgroundTop = Color.parseColor(color);
			else if (name.equalsIgnoreCase("homeBackgroundBottom"))
				homeBackgroundBottom = Color.parseColor(color);

		}
	}

	/**
	 * Matches the same eight names as setColorWithName, ignoring case, and returns the stored int.
	 */
	public int getColorWithName(String name) {
		if (name.equalsIgnoreCase("slidingMenuHeaderBackground"))
			return slidingMenuHeaderBackground;
		else if (name.equalsIgnoreCase("slidingMenuMainBackground"))
			return slidingMenuMainBackground;
		else if (name.equalsIgnoreCase("slidingMenuText"))
			return slidingMenuText;
		else if (name.equalsIgnoreCase("slidingMenuDivider"))
			return slidingMenuDivider;
		else if (name.equalsIgnoreCase("homeNavigationBarBack"))
			return homeNavigationBarBack;
		else if (name.equalsIgnoreCase("homeNavigationBarFront"))
			return homeNavigationBarFront;
		else if (name.equalsIgnoreCase("homeBackgroundTop"))
			return homeBackgroundTop;
		else if (name.equalsIgnoreCase("homeBackgroundBottom"))
			return homeBackgroundBottom;

		// Reached for any name not in the list above, so callers cannot tell an unknown name from
		// a color that was never set.
		return 0;

	}

	public String getStartDate() {
		return startDate;
	}

	/**
	 * The raw string is stored first, so getStartDate returns it even when parsing fails.
	 * SimpleDateFormat is lenient by default: out-of-range fields roll over instead of failing,
	 * and text after the date is ignored. The date is read in the device's default time zone as
	 * local midnight.
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date start = sdf.parse(startDate);
			startDateD = new DateTime(start);

		} catch (ParseException e) {
			// A ParseException is only printed; startDateD keeps its earlier value, which is null
			// on the first call.
			e.printStackTrace();
		}
	}

	public String getEndDate() {
		return endDate;
	}

	/**
	 * Works the same way as setStartDate: stores the raw text, then parses yyyy-MM-dd leniently in
	 * the default zone into endDateD. On failure it prints the trace and leaves endDateD
	 * unchanged.
	 */
	public void setEndDate(String endDate) {
		this.endDate = endDate;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date end = sdf.parse(endDate);
			endDateD = new DateTime(end);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Null until setStartDate has parsed a date successfully at least once.
	 */
	public DateTime getStartDateDate() {
		return startDateD;
	}

	/**
	 * Null until setEndDate has parsed a date successfully at least once.
	 */
	public DateTime getEndDateDate() {
		return endDateD;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTopTitle() {
		return topTitle;
	}

	public void setTopTitle(String topTitle) {
		// Uses the static TAG declared at the end of the class; static fields can be used here
		// regardless of where they are declared.
		Log.d(TAG, "setTopTitle: " + topTitle);
		this.topTitle = topTitle;
	}

	public String getZipFileUrl() {
		return zipFileUrl;
	}

	public void setZipFileUrl(String zipFileUrl) {
		this.zipFileUrl = zipFileUrl;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCrittercismId() {
		return crittercismId;
	}

	public void setCrittercismId(String crittercismId) {
		this.crittercismId = crittercismId;
	}
	
	public String getGoogleAnalyticsId() {
		return googleAnalyticsId;
	}

	public void setGoogleAnalyticsId(String googleAnalyticsId) {
		this.googleAnalyticsId = googleAnalyticsId;
	}
	
	public String getCMEClient() {
		return cmeClient;
	}

	public void setCMEClient(String cmeClient) {
		this.cmeClient = cmeClient;
	}

	public String getDefaultEmailText() {
		return defaultEmailText;
	}

	public void setDefaultEmailText(String defaultEmailText) {
		this.defaultEmailText = defaultEmailText;
	}

	public String getServerCreds() {
		return serverCreds;
	}

	public void setServerCreds(String serverCreds) {
		this.serverCreds = serverCreds;
	}

	/**
	 * A repeated name overwrites the earlier color. The string is not checked or given a '#' here,
	 * so it must already be in a form Color.parseColor accepts.
	 */
	public void addCategoryColor(String name, String color) {
		System.out.println("addCategoryColor(): " + color + ", for: " + name);
		categoryColors.put(name, color);
	}

	/**
	 * Same as addCategoryColor, but keyed by int id in a separate map. A repeated id overwrites
	 * the earlier color.
	 */
	public void addCategoryColorId(int id, String color) {
		System.out.println("addCategoryColor(): " + color + ", for: " + id);
		categoryColorsId.put(id, color);
	}

	/**
	 * Returns 0 for a null or empty name, or for a name with no entry. Otherwise the stored string
	 * goes straight to Color.parseColor. Unlike setColorWithName, no '#' is added, so "FF0000"
	 * would throw while "#FF0000" parses.
	 */
	public int getCategoryColor(String name) {
		if (name == null || name.length() == 0
				|| categoryColors.get(name) == null) {
			return 0;
		} else {
			return Color.parseColor(categoryColors.get(name));
		}
	}

	/**
	 * Negative ids return 0 without a color being parsed. So do ids with no entry and strings of
	 * two characters or fewer. For example, id 3 mapped to "" gives 0, while id 3 mapped to
	 * "#FF8800" gives the parsed orange int. The map is read again for each check.
	 */
	public int getCategoryColor(int id) {
		System.out.println("getCategoryColor(): " + id + ", "
				+ categoryColorsId.get(id) + ", isNull: "
				+ (categoryColorsId.get(id) == null));
		if (id < 0 || categoryColorsId.get(id) == null
				|| categoryColorsId.get(id).length() <= 2) {
			return 0;
		} else {
			return Color.parseColor(categoryColorsId.get(id));
		}
	}

	/**
	 * Lists only a few string fields, one per line; flags, colors and lists are left out. Null
	 * fields print as "null".
	 */
	@Override
	public String toString() {
		String str = "";
		str += "startDate: " + startDate + "\n";
		str += "endDate " + endDate + "\n";
		str += "title: " + title + "\n";
		str += "zipFileUrl: " + zipFileUrl + "\n";
		str += "id: " + id + "\n";
		str += "serverCreds: "+serverCreds+"\n";
		return str;
	}

	public boolean isUseFilter() {
		return useFilter;
	}

	public void setUseFilter(boolean useFilter) {
		this.useFilter = useFilter;
	}

	public boolean isUseFilterAsHighlight() {
		return useFilterAsHighlight;
	}

	public void setUseFilterAsHighlight(boolean useFilterAsHighlight) {
		this.useFilterAsHighlight = useFilterAsHighlight;
	}

	public boolean isUseCategoryButton() {
		return useCategoryButton;
	}

	public void setUseCategoryButton(boolean useCategoryButton) {
		this.useCategoryButton = useCategoryButton;
	}

	public boolean isUseFormInsteadOfAbstract() {
		return useFormInsteadOfAbstract;
	}

	public void setUseFormInsteadOfAbstract(boolean useFormInsteadOfAbstract) {
		this.useFormInsteadOfAbstract = useFormInsteadOfAbstract;
	}

	public boolean isUseGraphicalSchedule() {
		return useGraphicalSchedule;
	}

	public void setUseGraphicalSchedule(boolean useGraphicalSchedule) {
		this.useGraphicalSchedule = useGraphicalSchedule;
	}

	public boolean isUseSplash() {
		return useSplash;
	}

	public void setUseSplash(boolean useSplash) {
		this.useSplash = useSplash;
	}

	public boolean isUseInternalPushForEvent() {
		return useInternalPushForEvent;
	}

	public void setUseInternalPushForEvent(boolean useInternalPushForEvent) {
		this.useInternalPushForEvent = useInternalPushForEvent;
	}

	public boolean isUseInternalPushForEventForm() {
		return useInternalPushForEventForm;
	}

	public void setUseInternalPushForEventForm(
			boolean useInternalPushForEventForm) {
		this.useInternalPushForEventForm = useInternalPushForEventForm;
	}

	public boolean isUseUpdatedNotification() {
		return useUpdatedNotification;
	}

	public void setUseUpdatedNotification(boolean useUpdatedNotification) {
		this.useUpdatedNotification = useUpdatedNotification;
	}

	public boolean isUseProgramme() {
		return useProgramme;
	}

	public void setUseProgramme(boolean useProgramme) {
		this.useProgramme = useProgramme;
	}

	public boolean isUseExhibitorQuiz() {
		return useExhibitorQuiz;
	}

	public void setUseExhibitorQuiz(boolean useExhibitorQuiz) {
		this.useExhibitorQuiz = useExhibitorQuiz;
	}

	public boolean isUseCategoryColors() {
		return useCategoryColors;
	}

	public void setUseCategoryColors(boolean useCategoryColors) {
		this.useCategoryColors = useCategoryColors;
	}

	public boolean isUseAskModerator() {
		return useAskModerator;
	}

	public void setUseAskModerator(boolean useAskModerator) {
		this.useAskModerator = useAskModerator;
	}

	public boolean isUseFormPerEvent() {
		return useFormPerEvent;
	}

	public void setUseFormPerEvent(boolean useFormPerEvent) {
		this.useFormPerEvent = useFormPerEvent;
	}

	public boolean isUseSkipNotes() {
		return useSkipNotes;
	}

	public void setUseSkipNotes(boolean useSkipNotes) {
		this.useSkipNotes = useSkipNotes;
	}

	/**
	 * The getter and setter names end in "Exhibitors", while the field they read and write is
	 * useSkipNotesForExhibitor.
	 */
	public boolean isUseSkipNotesForExhibitors() {
		return useSkipNotesForExhibitor;
	}

	public void setUseSkipNotesForExhibitors(boolean useSkipNotesForExhibitor) {
		this.useSkipNotesForExhibitor = useSkipNotesForExhibitor;
	}

	public Typeface getFont() {
		return font;
	}

	public void setFont(Typeface font) {
		this.font = font;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isPortal() {
		return portal;
	}

	public void setPortal(boolean portal) {
		this.portal = portal;
	}

	public boolean isClinic() {
		return clinic;
	}

	public void setClinic(boolean clinic) {
		this.clinic = clinic;
	}

	/**
	 * Backs the useClickableNameObjects field, although the accessor names drop the "use" prefix.
	 */
	public boolean isClickableNameObjects() {
		return useClickableNameObjects;
	}

	public void setClickableNameObjects(boolean clickableNameObjects) {
		this.useClickableNameObjects = clickableNameObjects;
	}

	public boolean isEventsInGeneral() {
		return eventsInGeneral;
	}

	public void setEventsInGeneral(boolean eventsInGeneral) {
		this.eventsInGeneral = eventsInGeneral;
	}

	public boolean isUseHideSlider() {
		return useHideSlider;
	}

	public void setUseHideSlider(boolean useHideSlider) {
		this.useHideSlider = useHideSlider;
	}

	public boolean isUseAddProjectsByPassword() {
		return useAddProjectsByPassword;
	}

	public void setUseAddProjectsByPassword(boolean useAddProjectsByPassword) {
		this.useAddProjectsByPassword = useAddProjectsByPassword;
	}
	
	public boolean isUseMentometer() {
		return useMentometer;
	}

	public void setUseMentometer(boolean useMentometer) {
		this.useMentometer = useMentometer;
	}

	public boolean isUseImprovedDownload() {
		return useImprovedDownload;
	}

	public void setUseImprovedDownload(boolean useImprovedDownload) {
		this.useImprovedDownload = useImprovedDownload;
	}
	
	public boolean isUsePoweredBy() {
		return usePoweredBy;
	}

	public void setUsePoweredBy(boolean usePoweredBy) {
		this.usePoweredBy = usePoweredBy;
	}
	
	public boolean isUseRKDesign() {
		return useRKDesign;
	}

	public void setUseRKDesign(boolean useRKDesign) {
		this.useRKDesign = useRKDesign;
	}
	
	public boolean isUseRKDesignNavBar() {
		return useRKDesignNavBar;
	}

	public void setUseRKDesignNavBar(boolean useRKDesignNavBar) {
		this.useRKDesignNavBar = useRKDesignNavBar;
	}
	
	public boolean isUseTranslucentNavBarInHome() {
		return useTranslucentNavBarInHome;
	}

	public void setUseTranslucentNavBarInHome(boolean useTranslucentNavBarInHome) {
		this.useTranslucentNavBarInHome = useTranslucentNavBarInHome;
	}
	
	public boolean isUseHomeBackground() {
		return useHomeBackground;
	}

	public void setUseHomeBackground(boolean useHomeBackground) {
		this.useHomeBackground = useHomeBackground;
	}

	public boolean isClient() {
		return client;
	}

	public void setClient(boolean client) {
		this.client = client;
	}

	public boolean isUseOnlyPasswordInClient() {
		return useOnlyPasswordInClient;
	}

	public void setUseOnlyPasswordInClient(boolean useOnlyPasswordInClient) {
		this.useOnlyPasswordInClient = useOnlyPasswordInClient;
	}

	public boolean isUseSearchInInfo() {
		return useSearchInInfo;
	}

	public void setUseSearchInInfo(boolean useSearchInInfo) {
		this.useSearchInInfo = useSearchInInfo;
	}

	public boolean isUseOnlyTopTitle() {
		return useOnlyTopTitle;
	}

	public void setUseOnlyTopTitle(boolean useOnlyTopTitle) {
		this.useOnlyTopTitle = useOnlyTopTitle;
	}

	public boolean isUseOnlyTopLogo() {
		return useOnlyTopLogo;
	}

	public void setUseOnlyTopLogo(boolean useOnlyTopLogo) {
		this.useOnlyTopLogo = useOnlyTopLogo;
	}
	
	public boolean isHideInfoLogos() {
		return hideInfoLogos;
	}

	public void setHideInfoLogos(boolean hideInfoLogos) {
		this.hideInfoLogos = hideInfoLogos;
	}

	/**
	 * Returns the live list, so a caller's changes show up in this settings object.
	 */
	public ArrayList<Room> getRooms() {
		return rooms;
	}

	public void setRooms(ArrayList<Room> rooms) {
		this.rooms = rooms;
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}
	
	/**
	 * Builds a new list holding only categories whose id is zero or more. For example, ids -1, 0
	 * and 4 yield 0 and 4. The Category objects are shared with the original list, not copied.
	 */
	public ArrayList<Category> getCategoriesWithoutNotSpec() {
		ArrayList<Category> list = new ArrayList<Category>();
		for(Category cat : categories) {
			if(cat.getId() >= 0) {
				list.add(cat);
			}
		}
		return list;
	}

	/**
	 * Keeps the caller's list by reference. A null list here would make
	 * getCategoriesWithoutNotSpec and getCategoryColorNew throw when they loop over it.
	 */
	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}
	
	/**
	 * Scans categories in order and returns the first one whose id matches and whose color string
	 * is non-empty, parsed with Color.parseColor. With one category of id 2 and color "#00FF00",
	 * id 2 gives the green int and id 5 gives 0. A later entry with the same id is reached only if
	 * earlier matches have empty colors.
	 */
	public int getCategoryColorNew(int id) {
		for(Category cat : categories) {
			if(cat.getId() == id && cat.getColor().length() > 0) {
				return Color.parseColor(cat.getColor());
			}
		}
		return 0;
	}

	/**
	 * Returns the live list; setSupportedLanguages replaces it by reference.
	 */
	public ArrayList<String> getSupportedLanguages() {
		return supportedLanguages;
	}

	public void setSupportedLanguages(ArrayList<String> supportedLanguages) {
		this.supportedLanguages = supportedLanguages;
	}
	
	/**
	 * Log tag used by setTopTitle.
	 */
	private static final String TAG = "SettingsList";
}
