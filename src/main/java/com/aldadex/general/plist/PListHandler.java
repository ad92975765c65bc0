/*
 * Converts one property list into the app's configuration and content objects. The tree is parsed
 * once by a constructor into rootNode. Each parse method then returns null if rootNode is null.
 * Otherwise it casts rootNode to rootDic or rootArray, depending on the shape it expects, and
 * builds model objects from the entries. Many parse methods also queue file downloads on the
 * shared Global as a side effect. Several skip that when the project's settings list reports
 * improved download, so a settings list for that project must already be reachable through
 * appState.getSL(projectName) before those methods run.
 */
package com.aldadex.general.plist;

import android.graphics.Typeface;
import android.util.Log;

import com.aldadex.general.cme.objects.CMEPresenter;
import com.aldadex.general.cme.objects.CMEProject;
import com.aldadex.general.cme.objects.CMESelfTest;
import com.aldadex.general.cme.objects.CMEStatistics;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeButton;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.formView.formObjects.FormObjectImage;
import com.aldadex.general.formView.formObjects.FormObjectMultiple;
import com.aldadex.general.formView.formObjects.FormObjectPersonal;
import com.aldadex.general.formView.formObjects.FormObjectRating;
import com.aldadex.general.formView.formObjects.FormObjectTextField;
import com.aldadex.general.global.Global;
import com.aldadex.general.helper.Helper;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.Category;
import com.aldadex.general.objects.DownloadableFile;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.objects.Room;
import com.aldadex.general.projects.Project;
import com.aldadex.general.push.SentPush;
import com.aldadex.general.splashScreen.SplashClick;
import com.aldadex.general.splashScreen.SplashConfig;
import com.aldadex.general.splashScreen.SplashEntry;
import com.dd.plist.NSArray;
import com.dd.plist.NSDate;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Every parse method reads the same rootNode, so one handler can be parsed into more than one
 * shape. The protected fields and getXFromDic helpers are also reachable from subclasses.
 */
public class PListHandler  {
	
	/**
	 * Shared application state. Parse methods use it to queue downloads, look up per-project
	 * settings, store map room ids and open font assets.
	 */
	protected Global appState;
	
	/**
	 * Holds the parsed tree, or null when parsing threw. Every parse method tests this first and
	 * returns null in that case.
	 */
	protected NSObject rootNode;
	/**
	 * Set only by the methods that expect a dictionary root. getDownloads reads it without setting
	 * it, so one of those methods must run on this handler first.
	 */
	protected NSDictionary rootDic;
	/**
	 * Set by the methods that expect an array root. Each of them then walks it index by index.
	 */
	protected NSArray rootArray;
	
	/**
	 * Tag used for Log.d output from this class.
	 */
	private String TAG = "PListHandler";
	
	
	/**
	 * Parses the file at construction. IOException and other exceptions are printed and leave
	 * rootNode null. OutOfMemoryError is only reported on stderr, and rootNode keeps its default
	 * null because the assignment never completed.
	 */
	public PListHandler(File f, Global appState) {
		this.appState = appState;
		try {
			rootNode = PropertyListParser.parse(f);
		} catch (IOException e) {
			rootNode = null;
			e.printStackTrace();
		} catch (Exception e) {
			rootNode = null;
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.err.println("Plist parse - Out of memory when parsing file: " + f.getAbsolutePath());
		} 
	}
	
	
	/**
	 * Stream variant of the file constructor. rootNode is assigned only when parsing succeeds, so
	 * any caught failure leaves it at its default null.
	 */
	public PListHandler(InputStream is, Global appState) {
		this.appState = appState;
		try {
			rootNode = PropertyListParser.parse(is);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			System.err.println("Plist parse - Out of memory when parsing input stream");
		}
	}
	
	
	/**
	 * Gives callers the raw tree for shapes that have no dedicated parse method here.
	 */
	public NSObject getRootNode () {
		return rootNode;
	}
	
	
	/**
	 * Builds a SettingsList from a dictionary root with sections such as Booleans, Colors,
	 * Conference, Rooms, Categories and Credentials. It also queues the project's base downloads
	 * under projectName, plus a CME project list when a client is named. Missing sections mostly
	 * leave the SettingsList defaults untouched.
	 */
	public SettingsList parseSettings( String projectName ) {
		System.out.println("-------- parseSettings()");
		
		SettingsList cl;
		
		if ( rootNode == null ) {
			System.out.println("parseSettings() - settings was null");
			cl = null;
		} else {
			try {
				// A root that is not a dictionary is printed here rather than rethrown. The rest
				// of the method then works with whatever rootDic already holds.
				rootDic = ( NSDictionary ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			cl = new SettingsList();
			
			// Each flag goes through getBooleanFromDic, so a flag absent from Booleans becomes
			// false. If the whole Booleans section is absent, no setter is called and the
			// SettingsList defaults stay.
			NSDictionary boolDic = ( NSDictionary	) rootDic.objectForKey( "Booleans" );
			
			if ( boolDic != null ) {
				cl.setUseFilter( getBooleanFromDic("useFilter", boolDic) );
				cl.setUseFilterAsHighlight(getBooleanFromDic("useFilterAsHighlight", boolDic) );
				cl.setUseCategoryButton(getBooleanFromDic("useCategoryButton", boolDic) );
				cl.setUseFormInsteadOfAbstract(getBooleanFromDic("useFormInsteadOfAbstracts", boolDic) );
				cl.setUseGraphicalSchedule(getBooleanFromDic("useGraphicalSchedule", boolDic) );
				cl.setUseSplash(getBooleanFromDic("useSplash", boolDic) );
				cl.setUseInternalPushForEvent(getBooleanFromDic("useInternalPushForEvent", boolDic) );
				cl.setUseInternalPushForEventForm(getBooleanFromDic("useInternalPushForEventForm", boolDic) );
				cl.setUseUpdatedNotification(getBooleanFromDic("useUpdatedNotifications", boolDic) );
				cl.setUseProgramme(getBooleanFromDic("useProgramme", boolDic) );
				cl.setUseExhibitorQuiz(getBooleanFromDic("useExhibitorQuiz", boolDic) );
				cl.setUseCategoryColors(getBooleanFromDic("useCategoryColors", boolDic) );
				cl.setUseAskModerator(getBooleanFromDic("useAskModerator", boolDic) );
				cl.setUseFormPerEvent(getBooleanFromDic("useFormPerEvent", boolDic));
				cl.setUseSkipNotes(getBooleanFromDic("useSkipNotes", boolDic));
				cl.setUseSkipNotesForExhibitors(getBooleanFromDic("useSkipNotesForExhibitor", boolDic));
				cl.setPortal(getBooleanFromDic("isPortal", boolDic));
				cl.setClinic(getBooleanFromDic("isClinic", boolDic));
				cl.setClickableNameObjects(getBooleanFromDic("useClickableNameObjects", boolDic));
				cl.setEventsInGeneral(getBooleanFromDic("useEventsInGeneralTab", boolDic));
				cl.setUseHideSlider(getBooleanFromDic("useHideSlider", boolDic));
				cl.setUseAddProjectsByPassword(getBooleanFromDic("useAddProjectsByPassword", boolDic));
				cl.setUseMentometer(getBooleanFromDic("useMentometer", boolDic));
				cl.setUseImprovedDownload(getBooleanFromDic("useImprovedDownload", boolDic));
				cl.setUsePoweredBy(getBooleanFromDic("usePoweredBy", boolDic));
				cl.setUseRKDesign(getBooleanFromDic("useResearchKitDesign", boolDic));
				cl.setUseRKDesignNavBar(getBooleanFromDic("useResearchKitDesignNavBar", boolDic));
				cl.setUseTranslucentNavBarInHome(getBooleanFromDic("useTranslucentNavBarInHome", boolDic));
				cl.setUseHomeBackground(getBooleanFromDic("useHomeBackground", boolDic));
				cl.setClient(getBooleanFromDic("isClient", boolDic));
				cl.setUseOnlyPasswordInClient(getBooleanFromDic("useOnlyPasswordInClient", boolDic));
				cl.setUseSearchInInfo(getBooleanFromDic("useSearchInInfo", boolDic));
				cl.setHideInfoLogos(getBooleanFromDic("hideInfoLogos", boolDic));
				cl.setUseOnlyTopLogo(getBooleanFromDic("useOnlyTopLogo", boolDic));
				cl.setUseOnlyTopTitle(getBooleanFromDic("useOnlyTopTitle", boolDic));
			}
			
			// Logged here because the download branch below depends on this flag.
			System.out.println("isUseImprovedDownload: " + cl.isUseImprovedDownload());
			System.out.println("isUseRKDesignNavBar: " + cl.isUseRKDesignNavBar());
			
			// Colors are stored by name. A key missing from Colors stores an empty string through
			// getStringFromDic.
			NSDictionary colorDic = ( NSDictionary	) rootDic.objectForKey( "Colors" );
			
			if ( colorDic != null ) {
				cl.setColorWithName("slidingMenuHeaderBackground", getStringFromDic("slidingMenuHeaderBackground", colorDic) );
				cl.setColorWithName("slidingMenuMainBackground", getStringFromDic("slidingMenuMainBackground", colorDic) );
				cl.setColorWithName("slidingMenuText", getStringFromDic("slidingMenuText", colorDic) ); 
				cl.setColorWithName("slidingMenuDivider", getStringFromDic("slidingMenuDivider", colorDic) ); 
				cl.setColorWithName("homeNavigationBarBack", getStringFromDic("homeNavigationBarBack", colorDic) );
				cl.setColorWithName("homeNavigationBarFront", getStringFromDic("homeNavigationBarFront", colorDic) );
				cl.setColorWithName("homeBackgroundTop", getStringFromDic("homeBackgroundTop", colorDic) );
				cl.setColorWithName("homeBackgroundBottom", getStringFromDic("homeBackgroundBottom", colorDic) );
			}
			
			// confDic may be null. getStringFromDic returns an empty string for a null dictionary,
			// so a missing Conference section yields empty strings for every field below.
			NSDictionary confDic = ( NSDictionary ) rootDic.objectForKey( "Conference" );
			
			cl.setStartDate( getStringFromDic("StartDate", confDic) );
			cl.setEndDate( getStringFromDic("EndDate", confDic) );
			cl.setId( getStringFromDic("ID", confDic) );
			cl.setGoogleAnalyticsId( getStringFromDic("GoogleAnalytics", confDic) );
			cl.setCrittercismId( getStringFromDic("CrittercismAndroid", confDic) );
			cl.setServerCreds( getStringFromDic("ServerCreds", confDic) );
			cl.setTitle( getStringFromDic("Title", confDic) );
			
			//Add files we always will need to download
			if ( ! cl.isUseImprovedDownload() ) {
				// Without improved download, every path listed in DownloadThis is queued
				// individually. With it, only the single downloadable_files.plist index is queued
				// for this project.
				NSArray down = ( NSArray ) rootDic.objectForKey( "DownloadThis" );

				// The null check is part of the loop condition, so an absent DownloadThis array
				// queues nothing.
				for ( int i = 0; down != null && i < down.count(); i++ ) {
					appState.addDownloadJob( down.objectAtIndex( i ).toString(), projectName, null);
				}
			} else {
				appState.addDownloadJob("/downloadable_files.plist", projectName, null);
			}

			NSArray ccArray = ( NSArray ) rootDic.objectForKey( "CategoryColors" );
			
			if ( ccArray != null ) {
				for (int i = 0; i < ccArray.count(); i++) {
					// In each CategoryColors entry, longStr is the category name and shortStr is
					// the color string passed to addCategoryColor.
					NSDictionary dic = ( NSDictionary ) ccArray.objectAtIndex( i );
					String name = dic.objectForKey("longStr").toString();
					String color = dic.objectForKey("shortStr").toString();
					
					cl.addCategoryColor(name, color);
				}
			}
			
			NSArray roomsArray = ( NSArray ) rootDic.objectForKey( "Rooms" );
			
			if ( roomsArray != null ) {
				ArrayList<Room> rooms = new ArrayList<Room>();
				for (int i = 0; i < roomsArray.count(); i++) {
					NSDictionary dic = ( NSDictionary ) roomsArray.objectAtIndex( i );
					String name = getStringFromDic("longStr", dic);
					String shortName = getStringFromDic("shortStr", dic);
					
					// The id stays -1 when the id key is missing, because an empty string fails
					// parseInt, or when it is not numeric. For example, "7" gives 7, while "" or
					// "A7" gives -1.
					int id = -1;
					
					try {
						id = Integer.parseInt(getStringFromDic("id", dic));
					} catch (NumberFormatException e) {
						//Empty
					}
					
					Room r = new Room(id, name, shortName);
					rooms.add(r);
				}
				
				cl.setRooms(rooms);
			}
			
			//Get fonts
			NSDictionary fontDic = ( NSDictionary ) rootDic.objectForKey( "iosFonts" );
			
			if ( fontDic != null ) {
				// The Default font name gets ".ttf" appended when it lacks that suffix, so "Lato"
				// becomes "Lato.ttf". It is then loaded from the app's assets. The font is set
				// only if createFromAsset returns a typeface.
				if (getStringFromDic("Default", fontDic).length() > 0) {
					String name = getStringFromDic("Default", fontDic);
					
					if (name.endsWith( ".ttf" ) == false) {
						name += ".ttf";
					}
					
					Typeface tf = Typeface.createFromAsset(appState.getAssets(), name);
					
					if (tf != null) {
						cl.setFont(tf);
					}
				}
			}
			// ------ done getting fonts -------
			
			
			// Get credentials if they exist
			NSDictionary credentials = (NSDictionary) rootDic.objectForKey( "Credentials" );
			
			// Credentials are optional. Without the section, username and password keep their
			// SettingsList defaults.
			if (credentials != null) {
				cl.setUsername(getStringFromDic("conf_username", credentials));
				cl.setPassword(getStringFromDic("conf_password", credentials));
				
				System.out.println("cl_user: " + cl.getUsername());
			}
			// ------ done getting credentials -------
			
			
			NSArray array = ( NSArray ) rootDic.objectForKey("Categories");
			
			// Each Category is built from its own dictionary. Its id is also mapped to its color,
			// so colors can be looked up by id as well as by name. An absent Categories array
			// still sets an empty list, so the categories list is replaced in both branches.
			if ( array != null ) {
				ArrayList<Category> list = new ArrayList<Category>();
				
				for (int i = 0; i < array.count(); i++) {
					NSDictionary dic = ( NSDictionary ) array.objectAtIndex( i );
					Category cat = new Category( dic );
					
					list.add( cat );
					cl.addCategoryColorId(cat.getId(), cat.getColor());
				}
				
				cl.setCategories(list);
			} else {
				cl.setCategories( new ArrayList<Category>() );
			}
			
			// Entries are stored as their toString values. Without the key, setSupportedLanguages
			// is never called.
			NSArray langArray = ( NSArray ) rootDic.objectForKey("SupportedLanguages");
			
			if ( langArray != null ) {
				ArrayList<String> suppLangs = new ArrayList<String>();
				
				for ( int i = 0; i < langArray.count(); i++ ) {
					String lang = langArray.objectAtIndex( i ).toString();
					
					suppLangs.add( lang );
				}
				
				cl.setSupportedLanguages(suppLangs);
			}
			
			cl.setDefaultEmailText( getStringFromDic("DefaultEmailText", rootDic) );
			
			// A non-empty CME_CLIENT queues cme_projects.plist under the client name, not under
			// projectName. A missing key gives "", so nothing is queued.
			cl.setCMEClient(getStringFromDic("CME_CLIENT", rootDic));
			
			if (cl.getCMEClient().length() > 0)
				appState.addDownloadJob("/cme_projects.plist", cl.getCMEClient(), null);

			Log.d(TAG, "parseSettings, TopTitle: " + rootDic.objectForKey("TopTitle") );
			cl.setTopTitle(getStringFromDic("TopTitle", rootDic));
			
			//Done with settings, return it
		}
		
		return cl;
		
	}
	
	/**
	 * Returns an empty ConfigList whenever a tree was parsed, and null otherwise. The only other
	 * effect is setting rootDic from the root.
	 */
	public ConfigList parseConfig( String projectName ) {
		System.out.println("-------- parseConfig()");
		
		ConfigList cl;
		
		if ( rootNode == null ) {
			System.out.println("parseConfig() - settings was null");
			cl = null;
		} else {
			try {
				rootDic = ( NSDictionary ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			cl = new ConfigList();
		}
		
		return cl;
	}
	
	
	/**
	 * Lists the DownloadThis paths as strings, in array order. It reads rootDic directly, so the
	 * handler must already have run a dictionary-based parse.
	 */
	public ArrayList<String> getDownloads() {
		ArrayList<String> ret = new ArrayList<String>();
		
		NSArray down = ( NSArray ) rootDic.objectForKey( "DownloadThis" );

		for ( int i = 0; i < down.count(); i++ ) {
			ret.add( (down.objectAtIndex( i ).toString()) );
		}
		
		return ret;
	}
	
	
	/**
	 * Turns an array root of dictionaries into PdfObjects, one per entry, in order. When the
	 * project does not use improved download, each abstract's author photos are also queued.
	 */
	public ArrayList<PdfObject> parseAbstractList( String projectName ) {
		ArrayList<PdfObject> scheme;
		
		if ( rootNode == null ) {
			System.out.println("parseAbstractList() - settings was null");
			scheme = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			scheme = new ArrayList<PdfObject>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				NSDictionary dic = ( NSDictionary	) rootArray.objectAtIndex( i );
				PdfObject pdf = new PdfObject( dic );
				
				// The set is recreated for each abstract. Duplicate photos are therefore skipped
				// only among the authors of one abstract; a photo shared by two abstracts is
				// queued once per abstract.
				HashSet<String> started = new HashSet<String>();
				
				if ( ! appState.getSL( projectName ).isUseImprovedDownload() ) {
					//Add authors
					ArrayList<NameObject> list = Helper.convertHolderToNameObjectsArray( pdf.getAuthorsArray() );
					
					// Only non-empty photo paths are queued, each at most once per abstract.
					for ( NameObject no : list ) {
						if ( no.getPhoto().length() > 0 
							&& started.contains( no.getPhoto() ) == false ) {
							started.add( no.getPhoto() );
							appState.addDownloadJob( no.getPhoto(), projectName, null );
						}
					}
				}
				
				scheme.add( pdf );
			}
		}
		
		return scheme;
	}
	
	
	/**
	 * Keys each NameObject by its id. When two entries share an id, the later one replaces the
	 * earlier in the map.
	 */
	public HashMap<Integer, NameObject> parseNameObjectsList( String projectName ) {
		HashMap<Integer, NameObject> map;
		
		if ( rootNode == null ) {
			System.out.println("parseNameObjectsList() - nameObjects was null");
			map = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			map = new HashMap<Integer, NameObject>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				NSDictionary dic = ( NSDictionary	) rootArray.objectAtIndex( i );
				NameObject no = new NameObject( dic );
				
				map.put( no.getId(), no );
			}
		}
			
		return map;
	}
	
	/**
	 * Builds one Project per array entry. For each project with a logo, it queues a server path
	 * formed from the project name followed by the logo path. These downloads are filed under the
	 * root project name rather than under the project itself.
	 */
	public ArrayList<Project> parseProjectList() {
		ArrayList<Project> list;
		
		if ( rootNode == null ) {
			System.out.println("parseProjectList() - projectsList was null");
			list = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			list = new ArrayList<Project>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				NSDictionary dic = ( NSDictionary ) rootArray.objectAtIndex( i );
				
				Project proj = new Project( dic );
				
				list.add( proj );
				
				if ( proj.getLogo().length() > 0 ) {
					appState.addDownloadJob( 
						"http://www.appserver.example/servers/" + proj.getName() + proj.getLogo(), 
						appState.getRootProjectName(), 
						null 
					);
				}
			}
		}
		
		return list;
	}
	
	
	/**
	 * Returns "" when the dictionary is null or lacks the key. Otherwise it returns the value's
	 * toString, whatever its plist type.
	 */
	protected String getStringFromDic( String key, NSDictionary dic) {
		return ( dic != null && dic.objectForKey(key) != null )? dic.objectForKey(key).toString() : "";
	}
	
	/**
	 * Returns false for a null dictionary or a missing key. A present value must be an NSNumber,
	 * or the cast throws ClassCastException.
	 */
	protected boolean getBooleanFromDic( String key, NSDictionary dic) {
		return ( dic != null && dic.objectForKey(key) != null )? ( ( NSNumber )dic.objectForKey(key) ).boolValue() : false;
	}
	
	/**
	 * Returns -1 when absent. Callers such as the splash ratio and the home grid sizes receive
	 * that -1 as a real value.
	 */
	protected int getIntegerFromDic( String key, NSDictionary dic) {
		return ( dic != null && dic.objectForKey(key) != null )? ( ( NSNumber )dic.objectForKey(key) ).intValue() : -1;
	}
	
	/**
	 * Returns 0 when absent. A present value must be an NSNumber.
	 */
	protected double getDoubleFromDic( String key, NSDictionary dic) {
		return ( dic != null && dic.objectForKey(key) != null )? ( ( NSNumber )dic.objectForKey(key) ).doubleValue() : 0;
	}

	/**
	 * Returns null rather than a default, which lets a caller tell a missing number apart from
	 * zero.
	 */
	protected NSNumber getNumberFromDic( String key, NSDictionary dic) {
		return ( dic != null && dic.objectForKey(key) != null )? ( NSNumber )dic.objectForKey(key) : null;
	}

	/**
	 * Returns the current time when the key is absent. A present value must be an NSDate.
	 */
	protected Date getDateFromDic( String key, NSDictionary dic) {
		return ( dic != null && dic.objectForKey(key) != null )? ( ( NSDate )dic.objectForKey(key) ).getDate() : new Date();
	}

	/**
	 * Builds MapRoomObjects from an array root. It also gathers every non-empty room id into a set
	 * and hands that set to appState once the loop ends. Duplicate ids collapse in the set.
	 */
	public ArrayList<MapRoomObject> parseMapRoomList() {
		ArrayList<MapRoomObject> mapList;
		
		if ( rootNode == null ) {
			System.out.println("parseMapRoomList() - settings was null");
			mapList = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			mapList = new ArrayList<MapRoomObject>();
			HashSet<String> mapRoomIds = new HashSet<String>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				NSDictionary dic = ( NSDictionary	) rootArray.objectAtIndex( i );
				MapRoomObject mo = new MapRoomObject( dic );
				
				mapList.add(mo);
				
				if (mo.getId().length() > 0)
					mapRoomIds.add(mo.getId());
			}
			
			appState.setMapRoomIds(mapRoomIds);
		}
			
		return mapList;
	}

	/**
	 * Builds MapObjects in order. Each map's file is queued only when it is non-empty and the
	 * project does not use improved download.
	 */
	public ArrayList<MapObject> parseMapList( String projectName ) {
		ArrayList<MapObject> mapList;
		
		if ( rootNode == null ) {
			System.out.println("parseMapList() - settings was null");
			mapList = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			mapList = new ArrayList<MapObject>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				NSDictionary dic = ( NSDictionary	) rootArray.objectAtIndex( i );
				MapObject mo = new MapObject( dic );
				
				mapList.add( mo );
				
				//Add map
				if ( !appState.getSL( projectName ).isUseImprovedDownload() && mo.getFile().length() > 0 ) {
					appState.addDownloadJob( mo.getFile(), projectName, null );
				}
			}
		}
			
		return mapList;
	}
	
	
	/**
	 * Builds ExhibitorObjects. Without improved download, each exhibitor's logo and mini logo are
	 * queued when non-empty.
	 */
	public ArrayList<ExhibitorObject> parseExhibitorList( String projectName ) {
		ArrayList<ExhibitorObject> scheme;
		
		if ( rootNode == null ) {
			System.out.println("parseExhibitorList() - settings was null");
			scheme = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			scheme = new ArrayList<ExhibitorObject>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				NSDictionary dic = ( NSDictionary	) rootArray.objectAtIndex( i );
				ExhibitorObject exh = new ExhibitorObject( dic );
				
				scheme.add( exh );
				
				if ( !appState.getSL( projectName ).isUseImprovedDownload() ) {
					//Add logo
					if ( !( exh.getLogo().length() == 0 ) ) {
						appState.addDownloadJob( exh.getLogo(), projectName, null );
					}
					
					//Add mini logo
					if ( !( exh.getMiniLogo().length() == 0 ) ) {
						appState.addDownloadJob( exh.getMiniLogo(), projectName, null );
					}
				}
			}
		}
			
		return scheme;
	}
	
	
	/**
	 * Reads the same entry shape as parseExhibitorList into ExhibitorObjects. It adds a
	 * type-dependent download of the room value. Each entry's downloads are queued before the
	 * entry is added to the list.
	 */
	public ArrayList<ExhibitorObject> parseAboutInfoList( String projectName ) {
		ArrayList<ExhibitorObject> scheme;
		
		if ( rootNode == null ) {
			System.out.println("parseAboutInfoList() - settings was null");
			scheme = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			scheme = new ArrayList<ExhibitorObject>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				Log.d(TAG, "parseAboutInfoList, index: " + i);
				NSDictionary dic = ( NSDictionary	) rootArray.objectAtIndex( i );
				ExhibitorObject exh = new ExhibitorObject( dic );
				
				Log.d(TAG, "parseAboutInfoList, object: " + exh.getTitle() );
				
				if ( !appState.getSL( projectName ).isUseImprovedDownload() ) {
					//Add logo
					if ( !( exh.getLogo().length() == 0 ) ) {
						appState.addDownloadJob( exh.getLogo(), projectName, null );
					}
					
					//Add mini logo
					if ( !( exh.getMiniLogo().length() == 0 ) ) {
						appState.addDownloadJob( exh.getMiniLogo(), projectName, null );
					}
					
					// For these eight types, the room value is treated as a file path and queued.
					// Other types, and entries under improved download, queue nothing extra.
					if (exh.getType().equals("L") 
							|| exh.getType().equals("HTML") 
							|| exh.getType().equals("PDF")
							|| exh.getType().equals("F")
							|| exh.getType().equals("PEOPLE")
							|| exh.getType().equals("DIAGNOSE")
							|| exh.getType().equals("VIDEO")
							|| exh.getType().equals("IMAGE")) {
						appState.addDownloadJob(exh.getRoom(), projectName, null);
					}
				}
				
				scheme.add( exh );
			}
			
			Log.d(TAG, "parseAboutInfoList, return list: " + scheme );
		}
			
		return scheme;
	}
	
	
	/**
	 * Builds MyEventObjects field by field rather than through a dictionary constructor.
	 */
	public ArrayList<MyEventObject> parseMyEventList() {
		ArrayList<MyEventObject> list;
		
		if ( rootNode == null ) {
			System.out.println("parseMyEventList() - settings was null");
			list = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			list = new ArrayList<MyEventObject>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				MyEventObject meo = new MyEventObject();
				
				NSDictionary dic = ( NSDictionary ) rootArray.objectAtIndex( i );
				
				meo.setController(getStringFromDic("Controller", dic));
				meo.setImage(getStringFromDic("ImageName", dic));
				meo.setTitle(getStringFromDic("Title", dic));
				
				// A missing or empty "Title" falls back to the lowercase "title" key. If both are
				// missing, the title stays "".
				if (meo.getTitle().length() == 0)
					meo.setTitle(getStringFromDic("title", dic));
				
				list.add(meo);
			}
		}
		
		return list;
	}
	
	/**
	 * Maps each entry's id string to its attenders count. A missing count stores -1 and a missing
	 * id stores the key "". Repeated ids keep the last count.
	 */
	public HashMap<String, Integer> parseUnconferenceList() {
		HashMap<String, Integer> list;
		
		if ( rootNode == null ) {
			System.out.println("parseUnconferenceList() - settings was null");
			list = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			list = new HashMap<String, Integer>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				NSDictionary dic = ( NSDictionary ) rootArray.objectAtIndex( i );
				String id = getStringFromDic("id", dic);
				int count = getIntegerFromDic("attenders", dic);
				
				list.put(id, count);
			}
		}
		
		return list;
	}
	
	/**
	 * Builds one NameObject per entry, in order. Unlike parseNameObjectsList, this keeps
	 * duplicates and order.
	 */
	public ArrayList<NameObject> parseAttendersList() {
		ArrayList<NameObject> list;
		
		if ( rootNode == null ) {
			System.out.println("parseAttendersList() - settings was null");
			list = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			list = new ArrayList<NameObject>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				NSDictionary dic = ( NSDictionary ) rootArray.objectAtIndex( i );
				NameObject no = new NameObject( dic );
				
				list.add(no);
			}
		}
		
		return list;
	}
	
	/**
	 * Builds CMEProjects. For each project it queues that project's self-test plist, named from
	 * its id, under the project's client rather than under a project name.
	 */
	public ArrayList<CMEProject> parseCMEProjectsList() {
		ArrayList<CMEProject> list;
		
		if ( rootNode == null ) {
			System.out.println("parseCMEProjectsList() - projects list was null");
			list = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			list = new ArrayList<CMEProject>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				NSDictionary dic = ( NSDictionary ) rootArray.objectAtIndex( i );
				CMEProject cme = new CMEProject( dic );
				
				appState.addDownloadJob("/cme_self_tests_" + cme.getId() + ".plist", cme.getClient(), null);
				
				list.add(cme);
			}
		}
		
		return list;
	}
	
	/**
	 * Builds one CMEPresenter per array entry, in order, with no downloads queued.
	 */
	public ArrayList<CMEPresenter> parseCMEPresentersList() {
		ArrayList<CMEPresenter> list;
		
		if ( rootNode == null ) {
			System.out.println("parseCMEPresentersList() - presenters list was null");
			list = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			list = new ArrayList<CMEPresenter>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				NSDictionary dic = ( NSDictionary ) rootArray.objectAtIndex( i );
				CMEPresenter pres = new CMEPresenter( dic );
				
				list.add(pres);
			}
		}
		
		return list;
	}
	
	/**
	 * Builds one CMESelfTest per array entry, in order.
	 */
	public ArrayList<CMESelfTest> parseCMESelfTestList() {
		ArrayList<CMESelfTest> list;
		
		if ( rootNode == null ) {
			System.out.println("parseCMESelfTestList() - self test list was null");
			list = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			list = new ArrayList<CMESelfTest>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				NSDictionary dic = ( NSDictionary ) rootArray.objectAtIndex( i );
				CMESelfTest cme = new CMESelfTest( dic );
				
				list.add(cme);
			}
		}
		
		return list;
	}
	
	/**
	 * Builds one CMEStatistics per array entry, in order.
	 */
	public ArrayList<CMEStatistics> parseCMEStatisticsList() {
		ArrayList<CMEStatistics> list;
		
		if ( rootNode == null ) {
			System.out.println("parseCMEStatisticsList() - statistics list was null");
			list = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			list = new ArrayList<CMEStatistics>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				NSDictionary dic = ( NSDictionary ) rootArray.objectAtIndex( i );
				CMEStatistics pres = new CMEStatistics( dic );
				
				list.add(pres);
			}
		}
		
		return list;
	}
	
	/**
	 * Builds one Diagnose per array entry, in order.
	 */
	public ArrayList<Diagnose> parseDiagnoseList() {
		ArrayList<Diagnose> list;
		
		if ( rootNode == null ) {
			System.out.println("parseDiagnoseList() - list was null");
			list = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			list = new ArrayList<Diagnose>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				NSDictionary dic = ( NSDictionary ) rootArray.objectAtIndex( i );
				Diagnose dia = new Diagnose( dic );
				
				list.add(dia);
			}
		}
		
		return list;
	}
	
	/**
	 * Builds one SentPush per array entry, in order.
	 */
	public ArrayList<SentPush> parsePushList() {
		ArrayList<SentPush> list;
		
		if ( rootNode == null ) {
			System.out.println("parsePushList() - list was null");
			list = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			list = new ArrayList<SentPush>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				NSDictionary dic = ( NSDictionary ) rootArray.objectAtIndex( i );
				SentPush sp = new SentPush( dic );
				
				list.add(sp);
			}
		}
		
		return list;
	}
	
	/**
	 * Reads a dictionary root whose Others section holds layout values and an optional poweredBy
	 * button, and whose Config array holds the home buttons. Each button's files are queued as
	 * downloads.
	 */
	public HomeConfig parseHomeConfigList(String projectName) {
		HomeConfig homeConfig;
		
		if ( rootNode == null ) {
			System.out.println("Home config was null");
			homeConfig = null;
		} else {
			try {
				rootDic = ( NSDictionary ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			homeConfig = new HomeConfig();
			
			NSDictionary othersDic = ( NSDictionary	) rootDic.objectForKey( "Others" );
			
			// With no Others section, fixed defaults apply: zero offsets, buttons on and the other
			// flags off. Rows, columns, border and corner values are not set at all in this case.
			if (othersDic == null) {
				homeConfig.setButtonXOffset(0d);
				homeConfig.setButtonYOffset(0d);
				homeConfig.setUseButtons(true);
				homeConfig.setClearBackground(false);
				homeConfig.setSkipColorOverlay(false);
				homeConfig.setVersal(false);
			} else {
				// Here the helpers' defaults apply instead. A missing Buttons key gives false,
				// unlike the true used when Others is absent. Missing rows or columns give -1, and
				// missing offsets give 0.
				homeConfig.setButtonXOffset( getDoubleFromDic( "buttonXOffset", othersDic ) );
				homeConfig.setButtonYOffset( getDoubleFromDic( "buttonYOffset", othersDic ) );
				homeConfig.setUseButtons( getBooleanFromDic( "Buttons", othersDic ) );
				homeConfig.setClearBackground( getBooleanFromDic( "clearBackground", othersDic ) );
				homeConfig.setSkipColorOverlay( getBooleanFromDic( "skipColorOverlay", othersDic ) );
				homeConfig.setVersal( getBooleanFromDic( "VERSAL", othersDic ) );

				homeConfig.setNbrOfRows(getIntegerFromDic("nbrOfRows", othersDic));
				homeConfig.setNbrOfColoumns(getIntegerFromDic("nbrOfColumns", othersDic));
				homeConfig.setBorderWidth(getIntegerFromDic("borderWidth", othersDic));
				homeConfig.setCornerRadius(getIntegerFromDic("cornerRadius", othersDic));
				homeConfig.setBorderColor(getStringFromDic("borderColor" , othersDic));
				
				System.out.println("Config: " + getIntegerFromDic("nbrOfRows", othersDic) + ", " + getIntegerFromDic("nbrOfColumns", othersDic));
				
				NSDictionary poweredBy = (NSDictionary) othersDic.objectForKey("poweredBy");
				if (poweredBy != null) {
					HomeButton powerButton = new HomeButton(poweredBy, appState);
					homeConfig.setPoweredBy(powerButton);
					
					// The powered-by images are queued only without improved download. Only values
					// starting with "/" are treated as downloadable paths.
					if ( !appState.getSL( projectName ).isUseImprovedDownload() ) {
						if (powerButton.getForegroundImage().startsWith("/"))
							appState.addDownloadJob(powerButton.getForegroundImage(), projectName, null);
						
						if (powerButton.getObject().startsWith("/"))
							appState.addDownloadJob(powerButton.getObject(), projectName, null);
					}
				}
				
				System.out.println("----------- useButtons: " + homeConfig.isUseButtons());
			}
			
			NSArray configArray = (NSArray) rootDic.objectForKey( "Config" );
			
			if (configArray != null) {
				ArrayList<HomeButton> buttons = new ArrayList<HomeButton>();
				
				for (int i = 0; i < configArray.count(); i++) {
					NSDictionary configDic = (NSDictionary) configArray.objectAtIndex(i);
					HomeButton button = new HomeButton(configDic, appState);
					
					// Home button files are queued whenever they start with "/", whatever the
					// improved download setting. The object, foreground and background images are
					// each checked.
					if (button.getObject().startsWith("/"))
						appState.addDownloadJob(button.getObject(), projectName, null);
					
					if (button.getForegroundImage().startsWith("/"))
						appState.addDownloadJob(button.getForegroundImage(), projectName, null);
					
					if (button.getBackgroundImage().startsWith("/"))
						appState.addDownloadJob(button.getBackgroundImage(), projectName, null);
					
					buttons.add(button);
				}
				
				homeConfig.setButtons(buttons);
			}
			
		}
		
		return homeConfig;
	}
	
	
	/**
	 * Passes the whole root dictionary, together with appState, to SlideMenuConfig, which does all
	 * the reading. projectName is not used here.
	 */
	public SlideMenuConfig parseSlideMenuConfigList(String projectName) {
		SlideMenuConfig config = null;
		
		if ( rootNode == null ) {
			System.out.println("Slide Menu config was null");
			config = null;
		} else {
			try {
				rootDic = ( NSDictionary ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			config = new SlideMenuConfig(rootDic, appState);
		}
		
		return config;
	}
	
	/**
	 * Reads an array of sections. Each section has a header_title and a form_fields array, and
	 * each field is turned into a form object chosen by its type string. Fields with any other
	 * type are skipped without error.
	 */
	public ArrayList<FormSectionObject> parseFormList(String projectName) {
		ArrayList<FormSectionObject> list;
		
		if ( rootNode == null ) {
			System.out.println("parseFormList was null");
			list = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			list = new ArrayList<FormSectionObject>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				FormSectionObject fso = new FormSectionObject();
				
				NSDictionary dic = ( NSDictionary ) rootArray.objectAtIndex( i );
				
				// header_title and form_fields are read without fallbacks, so every section needs
				// both keys.
				fso.setTitle( dic.objectForKey("header_title").toString() );
				
				NSArray formFields = ( NSArray ) dic.objectForKey( "form_fields" );
				
				for (int j = 0; j < formFields.count(); j++) {
					NSDictionary formDic = (NSDictionary) formFields.objectAtIndex( j );
					 
					// The type string picks the form object class and is also stored on that
					// object, so types sharing a class stay distinguishable.
					String type = formDic.objectForKey("type").toString();
					 
					if (type.equals("Rating")) {
						// Rating fields need title, rating_low, rating_high and rating_components.
						// Each is read directly, without a default.
						FormObjectRating fo = new FormObjectRating();
						
						fo.setTitle(formDic.objectForKey("title").toString());
						fo.setType(formDic.objectForKey("type").toString());
						fo.setFormId(getStringFromDic("form_id", formDic));
						fo.setQuestionId(getStringFromDic("_id", formDic));
						
						Log.d(TAG, "parseFormList, Title: " + fo.getTitle() );
						
						fo.setRatingLow(formDic.objectForKey("rating_low").toString());
						fo.setRatingHigh(formDic.objectForKey("rating_high").toString());
						
						if (formDic.objectForKey("rating_high") != null)
							fo.setShowNoAnswer(true);
						else
							fo.setShowNoAnswer(false);
						
						// rating_components must be an NSNumber. Its int value is the number of
						// rating steps.
						NSNumber req = (NSNumber)formDic.objectForKey("rating_components");
						fo.setNbrOfComponents(req.intValue());
						
						// required is optional. When absent, the form object keeps its own
						// default.
						if (formDic.objectForKey("required") != null) {
							NSNumber req2 = (NSNumber)formDic.objectForKey("required");
							fo.setRequired(req2.boolValue());
						}
						
						fso.addFormObject( fo );
					
					 } else if (type.equals("MultipleChoice") || type.equals("Select")) {
						// MultipleChoice and Select share one class. Choices are added in array
						// order from multiple_choice, which must be present.
						FormObjectMultiple fo = new FormObjectMultiple();
						
						fo.setTitle(formDic.objectForKey("title").toString());
						fo.setType(formDic.objectForKey("type").toString());
						fo.setFormId(getStringFromDic("form_id", formDic));
						fo.setQuestionId(getStringFromDic("_id", formDic));
						
						NSArray choiceArray = (NSArray)formDic.objectForKey("multiple_choice");
						for (int k = 0; k < choiceArray.count(); k++) {
							fo.addChoice(choiceArray.objectAtIndex(k).toString());
						}
						
						if (formDic.objectForKey("required") != null) {
							NSNumber req = (NSNumber)formDic.objectForKey("required");
							fo.setRequired(req.boolValue());
						}
						
						fso.addFormObject( fo );
						
					 } else if (type.equals("UITextField")) {
						// UITextField fields carry only a title, the ids and the optional required
						// flag.
						FormObjectTextField fo = new FormObjectTextField();
						
						fo.setTitle(formDic.objectForKey("title").toString());
						fo.setType(formDic.objectForKey("type").toString());
						fo.setFormId(getStringFromDic("form_id", formDic));
						fo.setQuestionId(getStringFromDic("_id", formDic));
						
						if (formDic.objectForKey("required") != null) {
							NSNumber req = (NSNumber)formDic.objectForKey("required");
							fo.setRequired(req.boolValue());
						}
						
						fso.addFormObject( fo );
						
					 } else if (type.equals("UITextFieldSimple") || type.equals("UITextFieldEmail")) {
						// Simple and Email text fields share FormObjectPersonal, and the stored
						// type keeps them apart.
						FormObjectPersonal fo = new FormObjectPersonal();
						
						fo.setTitle(formDic.objectForKey("title").toString());
						fo.setType(formDic.objectForKey("type").toString());
						fo.setFormId(getStringFromDic("form_id", formDic));
						fo.setQuestionId(getStringFromDic("_id", formDic));
						
						if (formDic.objectForKey("required") != null) {
							NSNumber req = (NSNumber)formDic.objectForKey("required");
							fo.setRequired(req.boolValue());
						}
						
						fso.addFormObject( fo );
						
					 } else if (type.equals("Image")) {
						// Image fields set no title. The image path is queued only when non-empty
						// and the project does not use improved download.
						FormObjectImage fo = new FormObjectImage();
						
						fo.setType(formDic.objectForKey("type").toString());
						fo.setFormId(getStringFromDic("form_id", formDic));
						fo.setQuestionId(getStringFromDic("_id", formDic));
						fo.setImage(getStringFromDic("image", formDic));
						
						if ( !appState.getSL( projectName ).isUseImprovedDownload() ) {
							if (fo.getImage().length() > 0)
								appState.addDownloadJob(fo.getImage(), projectName, null);
						}
						
						fso.addFormObject( fo );
						
					 }
					 
				 }
				
				list.add( fso );
			}
		}
		
		return list;
	}

	
	/**
	 * Builds a SplashConfig from an array of splash entries. Each entry gets weights, colors, a
	 * placement box, an optional date window and clickable regions, and its image is queued. The
	 * ratios are laid end to end so that each entry owns a slice of their sum.
	 */
	public SplashConfig parseSplashConfigList(String projectName) {
		SplashConfig splashConfig;
		
		if ( rootNode == null ) {
			System.out.println("parseSplashConfigList was null");
			splashConfig = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			// Running total of the ratios seen so far. It becomes the start of the next entry's
			// interval.
			int currentRatio = 0;
			
			splashConfig = new SplashConfig();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				SplashEntry se = new SplashEntry(appState);
				
				NSDictionary dic = ( NSDictionary ) rootArray.objectAtIndex( i );
				
				String imageName = getStringFromDic("splashImageName", dic);
				String sponsor = getStringFromDic("sponsor", dic);
				// A missing ratio becomes -1 through the helper. The entry's end then sits one
				// below its start, and the running total drops by one.
				int ratio = getIntegerFromDic("ratio", dic);
				se.setRatio(ratio);
				se.setFilename(imageName);
				se.setSponsor(sponsor);
				
				// Each entry covers a consecutive slice of the accumulated ratio range
				se.setIntervalStart(currentRatio);
				// For ratios 2, 3 and 5, the intervals are 0 to 2, 2 to 5 and 5 to 10, and the
				// running total ends at 10.
				se.setIntervalEnd(currentRatio + ratio);
				currentRatio += ratio;
				
				se.setBackground(getStringFromDic("colorBackground", dic));				
				se.setBackgroundStart(getStringFromDic("colorBackgroundTop", dic));
				se.setBackgroundEnd(getStringFromDic("colorBackgroundBottom", dic));
				se.setColorContinue(getStringFromDic("colorContinue", dic));
				se.setColorSpinner(getStringFromDic("colorSpinner", dic));
				se.setBackgroundImage(getStringFromDic("backgroundImageName", dic));
				
				
				// The position is read as a comma-separated "x, y, width, height" string of
				// numbers, such as "0.5, 0.4, 0.7, 0.3". The string must hold at least four
				// numbers. Without the key, those same four values are used.
				String splashPosition = getStringFromDic("splashPosition", dic);
				
				if (splashPosition.length() > 0) {
					String[] split= splashPosition.split(",");
					
					double x = Double.parseDouble(split[0].trim());
					double y = Double.parseDouble(split[1].trim());
					double width = Double.parseDouble(split[2].trim());
					double height = Double.parseDouble(split[3].trim());
					
					se.setLeft(x);
					se.setTop(y);
					se.setWidth(width);
					se.setHeight(height);
				} else {
					se.setLeft(0.5);
					se.setTop(0.4);
					se.setWidth(0.7);
					se.setHeight(0.3);
				}
				
				//Dates
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				
				// A single date sets both ends of the entry's period to that day. Only strings of
				// exactly ten characters, matching yyyy-MM-dd, are parsed. Other lengths are
				// ignored, and parse errors are printed.
				String date = getStringFromDic("date", dic);
				Log.d(TAG, "date: " + date);
				
				if (date.length() == 10) {
					
					try {
						se.setDatePeriodStart(formatter.parse(date));
						se.setDatePeriodEnd(formatter.parse(date));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				// This runs after the single date, so when both keys are given, datePeriodStart
				// wins for the start.
				String dateStart = getStringFromDic("datePeriodStart", dic);
				
				Log.d(TAG, "datePeriodStart: " + dateStart + ", length: " + dateStart.length());
				
				if (dateStart.length() == 10) {
					try {
						se.setDatePeriodStart(formatter.parse(dateStart));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				// Likewise, datePeriodEnd replaces the single date's end when both are present.
				String dateEnd = getStringFromDic("datePeriodEnd", dic);
				
				Log.d(TAG, "datePeriodEnd: " + dateEnd + ", length: " + dateEnd.length());
				
				if (dateEnd.length() == 10) {
					try {
						se.setDatePeriodEnd(formatter.parse(dateEnd));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
					
				// Every click needs a type, and link defaults to "". Spinner clicks read only y.
				// Every other type needs x, y, w and h as NSNumbers, converted to floats.
				NSArray clickArray = (NSArray) dic.objectForKey("clicks");
				
				if (clickArray != null) {
					for (int j = 0; j < clickArray.count(); j++) {
						SplashClick sc = new SplashClick();
						
						NSDictionary clickDic = (NSDictionary) clickArray.objectAtIndex(j);
						
						sc.setType(clickDic.objectForKey("type").toString());
						
						if (clickDic.objectForKey("link") != null)
							sc.setLink(clickDic.objectForKey("link").toString());
						else
							sc.setLink("");
						
						if ( ! sc.getType().equals("spinner")) {
							sc.setX(((NSNumber) clickDic.objectForKey("x")).floatValue());
							sc.setY(((NSNumber) clickDic.objectForKey("y")).floatValue());
							sc.setWidth(((NSNumber) clickDic.objectForKey("w")).floatValue());
							sc.setHeight(((NSNumber) clickDic.objectForKey("h")).floatValue());
						} else {
							sc.setY(((NSNumber) clickDic.objectForKey("y")).floatValue());
						}
						
						se.addClick(sc);
					}
				}
				
				splashConfig.addSplashEntry(se);
				
				// The entry is already added before its image is queued. The queueing happens only
				// without improved download.
				if ( ! appState.getSL(projectName).isUseImprovedDownload() ) {
					appState.addDownloadJob(se.getFilename(), projectName, null);
				}
			}
			
		}
		
		return splashConfig;
	}
	
	
	/**
	 * Collects the string form of each array element. Duplicate ids collapse into a single set
	 * entry.
	 */
	public HashSet<String> parseExhibitorQuizCompanyIDs() {
		HashSet<String> ids;
		
		if ( rootNode == null ) {
			System.out.println("parseExhibitorQuizCompanyIDs was null");
			ids = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			ids = new HashSet<String>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				ids.add( rootArray.objectAtIndex(i).toString() );
			}
		}
		
		return ids;
	}
	
	/**
	 * Reads filepath and last_modified from each entry. A missing last_modified becomes the time
	 * of parsing, through getDateFromDic, so that file appears just modified.
	 */
	public ArrayList<DownloadableFile> parseDownloadableFiles()	{
		ArrayList<DownloadableFile> files;
		
		if ( rootNode == null ) {
			System.out.println("parseDownloadableFiles was null");
			files = null;
		} else {
			try {
				rootArray = ( NSArray ) rootNode;
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			files = new ArrayList<DownloadableFile>();
			
			for ( int i = 0; i < rootArray.count(); i++ ) {
				NSDictionary dic = ( NSDictionary ) rootArray.objectAtIndex( i );
				
				DownloadableFile df = new DownloadableFile();
				df.setFilepath(getStringFromDic("filepath", dic));
				df.setLastModified(getDateFromDic("last_modified", dic));
				
				files.add(df);
			}
		}
		
		return files;
	}
	
}
