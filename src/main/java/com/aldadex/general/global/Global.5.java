package com.aldadex.general.global;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.multidex.MultiDexApplication;
import com.aldadex.general.R;
import com.aldadex.general.config.ConfigList;
import com.aldadex.general.config.HomeConfig;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.config.SlideMenuConfig;
import com.aldadex.general.diagnoseList.Diagnose;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.layout.LayoutHelper;
import com.aldadex.general.myEventView.MyEventObject;
import com.aldadex.general.objects.MapObject;
import com.aldadex.general.objects.MapRoomObject;
import com.aldadex.general.objects.NameObject;
import com.aldadex.general.plist.PlistHelper;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/*
    This class functions as a singleton. Using it treats it as a singleton because it is initialized only once.
    As long as it remains in memory the data in it will persist between different Activities and Fragments.
    If something is saved on memory it will be retrieved from the hard drive using this class.

    The loaded files will remain in this class until all Activities and Fragments are destroyed.

*/
public class Global extends MultiDexApplication {
    
    private SettingsList sl;

    protected HomeConfig hc;

    private ArrayList<ExhibitorObject> exhibitorFavoritesList;

    private ArrayList<NameObject> authorsFavoriteList;
    private HashMap<String,ArrayList<NameObject>> attendersFavoriteMap;
    private ArrayList<ExhibitorObject> aboutInfoList;

    private boolean hasColoredButtons = false;

    private HashSet<String> updatedExhibitorIDsWithLogo;
    private ArrayList<ExhibitorObject> exhibitorsWithLogo;

    /**
     * Reads the set from the app's private storage on first use. On any read or class failure an
     * empty set is cached instead, so the file is tried only once per process and callers never
     * get null.
     */
    public synchronized HashSet<String> getUpdatedExhibitorIDsWithLogo() {
        if (updatedExhibitorIDsWithLogo == null) {
            String fn = "updatedExhibitorIDsWithLogo.txt";
            try {
                FileInputStream fis = getFileInputStream(fn);
                ObjectInputStream in = new ObjectInputStream(fis);
                HashSet<String> localUpdatedScheduleList = (HashSet) in.readObject();
                in.close();
                updatedExhibitorIDsWithLogo = localUpdatedScheduleList;
            } catch (IOException e) {
                e.printStackTrace();
                updatedExhibitorIDsWithLogo = new HashSet<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                updatedExhibitorIDsWithLogo = new HashSet<>();
            }
        }
        return updatedExhibitorIDsWithLogo;

    }

    public synchronized boolean authorIsInAuthorList(NameObject pdf) {
        boolean returnBoolean;
        // On failure the field stays null. Every later call tries to read the file again and
        // answers false until a read succeeds.
        if (authorsFavoriteList == null) {
            String fn = "authorFavorites.txt";
            try {
                FileInputStream fis = this.getFileInputStream(fn);
                ObjectInputStream in = new ObjectInputStream(fis);
                ArrayList<NameObject> localFavoritesList = (ArrayList<NameObject>) in.readObject();
                in.close();
                authorsFavoriteList = localFavoritesList;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
        returnBoolean = authorsFavoriteList != null && authorsFavoriteList.contains(pdf);
        return returnBoolean;

    }

    /**
     * Favourites are kept per name. A missing file, an unknown name or an absent entry all give
     * false. Matching uses NameObject.equals.
     */
    public synchronized boolean attenderIsInAttenderList(NameObject pdf, String name) {
        boolean returnBoolean;
        if (attendersFavoriteMap == null) {
            String fn = "attenderFavorites.txt";
            try {
                FileInputStream fis = this.getFileInputStream(fn);
                ObjectInputStream in = new ObjectInputStream(fis);
                attendersFavoriteMap = (HashMap<String, ArrayList<NameObject>>) in.readObject();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        ArrayList<NameObject> list = attendersFavoriteMap == null ? null : attendersFavoriteMap.get(name);
        if (list == null) {
            returnBoolean = false;
        } else {
            returnBoolean = list.contains(pdf);
        }
        return returnBoolean;
    }

    private Drawable disclosure;
    private Drawable star;
    private Drawable questionMark;
    private Drawable questionMarkSelected;
    private Drawable starSelected;
    private Drawable starExtra;

    /**
     * Builds all six icons up front and replaces any that the lazy getters created earlier. Star,
     * extra star, disclosure and question mark get starNormal. The two selected icons get
     * starSelected.
     */
    public synchronized void loadFavoriteStarsAndDisclosure() {
        int color1 = getResources().getColor(R.color.starNormal);
        // LightingColorFilter(0x00000000, color) multiplies every channel by zero and then adds
        // the colour, so each pixel keeps only its alpha and takes the colour's RGB. An icon pixel
        // (200, 30, 90) with starNormal = (10, 120, 250) becomes (10, 120, 250). The icon is drawn
        // as a flat silhouette in that colour.
        LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);

        Bitmap bm = ImageHelper.loadImage("", "", R.drawable.icon_star, 50, 50, this);
        star = new BitmapDrawable(getResources(), bm);
        star.setColorFilter(lc);

        bm = ImageHelper.loadImage("", "", R.drawable.favorites_icon, 50, 50, this);
        starExtra = new BitmapDrawable(getResources(), bm);
        starExtra.setColorFilter(lc);

        bm = ImageHelper.loadImage("", "", R.drawable.disclosure_indicator, 50, 50, this);
        disclosure = new BitmapDrawable(getResources(), bm);
        disclosure.setColorFilter(lc);

        bm = ImageHelper.loadImage("", "", R.drawable.question_mark_icon, 50, 50, this);
        questionMark = new BitmapDrawable(getResources(), bm);
        questionMark.setColorFilter(lc);

        color1 = getResources().getColor(R.color.starSelected);
        LightingColorFilter lc1 = new LightingColorFilter(0x00000000, color1);

        bm = ImageHelper.loadImage("", "", R.drawable.icon_star_selected, 50, 50, this);
        starSelected = new BitmapDrawable(getResources(), bm);
        starSelected.setColorFilter(lc1);

        bm = ImageHelper.loadImage("", "", R.drawable.question_mark_icon_selected, 50, 50, this);
        questionMarkSelected = new BitmapDrawable(getResources(), bm);
        questionMarkSelected.setColorFilter(lc1);

    }

    public Drawable getStar() {
        if (star == null) {

            int color1 = getResources().getColor(R.color.starNormal);
            LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);
            Drawable temp = getResources().getDrawable(R.drawable.favorites_icon);
            // mutate() gives this copy its own state, so the filter does not tint other drawables
            // loaded from the same resource.
            star = temp.getConstantState().newDrawable().mutate();
            star.setColorFilter(lc);
            star.setBounds(0, 0,
                    50, 50);
        }
        return star;
    }

    public Drawable getDisclosure() {
        if (disclosure == null) {
            int color1 = getResources().getColor(R.color.starNormal);
            LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);
            Drawable temp = getResources().getDrawable(R.drawable.disclosure_indicator);
            disclosure = temp.getConstantState().newDrawable();
            disclosure.setColorFilter(lc);
        }
        return disclosure;
    }

    public Drawable getQuestionMark() {
        if (questionMark == null) {
            int color1 = getResources().getColor(R.color.starNormal);
            LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);
            Drawable temp = getResources().getDrawable(R.drawable.question_mark_icon);
            questionMark = temp.getConstantState().newDrawable().mutate();
            questionMark.setColorFilter(lc);
            questionMark.setBounds(0, 0,
                    50, 50);
        }
        return questionMark;
    }

    public Drawable getStarSelected() {

        if (starSelected == null) {
            int color1 = getResources().getColor(R.color.starSelected);
            LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);
            Drawable temp = getResources().getDrawable(R.drawable.favoritesfill_icon);
            starSelected = temp.getConstantState().newDrawable().mutate();
            starSelected.setColorFilter(lc);
            starSelected.setBounds(0, 0,
                    50, 50);
        }
        return starSelected;
    }


    public Drawable getStarExtra() {
        if (starExtra == null) {
            int color1 = getResources().getColor(R.color.starSelected);
            LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);

            Drawable temp = getResources().getDrawable(R.drawable.favorites_icon);

            starExtra = temp.getConstantState().newDrawable().mutate();
            starExtra.setColorFilter(lc);
            starExtra.setBounds(0, 0,
                    50, 50);
        }
        return starExtra;
    }



    public Drawable getQuestionMarkSelected() {
        if (questionMarkSelected == null) {
            int color1 = getResources().getColor(R.color.starSelected);
            LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);
            Drawable temp = getResources().getDrawable(R.drawable.question_mark_icon_selected);
            questionMarkSelected = temp.getConstantState().newDrawable().mutate();
            questionMarkSelected.setColorFilter(lc);
            questionMarkSelected.setBounds(0, 0,
                    50, 50);

        }
        return questionMarkSelected;
    }

    public synchronized void colorButtons() {
        // The flag keeps the tinting to one pass per process. The drawables are not mutated, so
        // the filter goes onto the resource's shared state and reaches other drawables loaded from
        // the same icon.
        if (hasColoredButtons == false) {

            int color1 = getResources().getColor(R.color.defaultIcon);
            LightingColorFilter lc = new LightingColorFilter(0x00000000, color1);
            Drawable d;
            d = this.getResources().getDrawable(R.drawable.info_icon);
            d.setColorFilter(lc);
            d = this.getResources().getDrawable(R.drawable.schedule_icon);
            d.setColorFilter(lc);
            d = this.getResources().getDrawable(R.drawable.author_icon);
            d.setColorFilter(lc);
            d = this.getResources().getDrawable(R.drawable.notes_icon);
            d.setColorFilter(lc);
            hasColoredButtons = true;
        }
    }

    /**
     * This is a linear scan that returns the first room whose id equals the exhibitor's room id,
     * or null. Every room needs a non-null id, or the comparison throws. A null room id on the
     * exhibitor matches nothing.
     */
    public synchronized MapRoomObject getMapObjectFromExhibitor(ExhibitorObject eo, String projectName) {
        MapRoomObject object;
        Iterator<MapRoomObject> i = getMapRoomList("all", projectName).iterator();
        while (i.hasNext()) {
            object = i.next();

            if (object.getId().equals(eo.getRoomId())) {
                return object;
            }

        }
        return null;
    }

    public synchronized MapRoomObject getMapRoomObjectFromId(String roomId, String projectName) {
        MapRoomObject object;
        Iterator<MapRoomObject> i = getMapRoomList("all", projectName).iterator();
        while (i.hasNext()) {
            object = i.next();

            if (object.getId().equals(roomId)) {
                return object;
            }
        }
        return null;
    }

    /**
     * Matches on the full room text rather than the id. The first match wins.
     */
    public synchronized MapRoomObject getMapRoomObjectFromRoom(String room, String projectName) {
        MapRoomObject object;
        Iterator<MapRoomObject> i = getMapRoomList("all", projectName).iterator();
        while (i.hasNext()) {
            object = i.next();
            if (object.getRoomFull().equals(room)) {
                return object;
            }
        }
        return null;
    }

    /**
     * Returns the first map whose id equals the room's map id, or null if none does.
     */
    public synchronized MapObject getMapObjectFromMapRoomObject(MapRoomObject mro, String projectName) {
        MapObject object;
        Iterator<MapObject> i = getMapList(projectName).iterator();
        while (i.hasNext()) {
            object = i.next();
            if (object.getId().equals(mro.getMapId())) {
                return object;
            }
        }
        return null;
    }

    private ArrayList<MapObject> mapList;

    public synchronized void setMapList(ArrayList<MapObject> mapList) {
        this.mapList = mapList;
    }

    private ArrayList<ExhibitorObject> exhibitorList;

    /**
     * exhibitorList is private and only setExhibitorList writes it, so it is set here only if the
     * parse calls back into that setter. If it doesn't, an empty list is returned but not cached,
     * and the next call parses again.
     */
    public synchronized ArrayList<ExhibitorObject> getExhibitorList(String projectName) {
        if (exhibitorList == null) {
            PlistHelper.parseFile("exhibitors.plist", "exhibitors.plist", projectName, this);
        }
        return exhibitorList == null ? new ArrayList<>() : exhibitorList;
    }

    public synchronized void setExhibitorList(ArrayList<ExhibitorObject> exhibitorList) {
        this.exhibitorList = exhibitorList;
    }

    /**
     * The synthetic entries are appended to the list passed in, not to a copy, so the caller's
     * list grows too. The quiz entry always comes before the settings entry. Each call reads
     * settings through getSL, which may parse settings.plist first.
     */
    public synchronized void setAboutInfoList(ArrayList<ExhibitorObject> aboutInfoList, String projectName) {
        this.aboutInfoList = aboutInfoList;
        if (getSL(projectName).isUseExhibitorQuiz()) {
            ExhibitorObject eo = new ExhibitorObject();
            eo.setType("useExhibitorQuiz");
            eo.setTitle(getString(R.string.quiz_walk));
            this.aboutInfoList.add(eo);
        }
        if (getSL(projectName).isUseInternalPushForEvent()) {
            ExhibitorObject eo = new ExhibitorObject();
            eo.setTitle(getString(R.string.settings));
            eo.setType("SETTINGS");
            this.aboutInfoList.add(eo);
        }

    }

    private ArrayList<MyEventObject> myEventList;

    /**
     * As with exhibitors, an unfilled list gives a fresh empty list and a new parse on the next
     * call.
     */
    public synchronized ArrayList<MyEventObject> getMyEventList(String projectName) {
        if (myEventList == null) {
            PlistHelper.parseFile("my_event_config.plist", "my_event_config.plist", projectName, this);
        }
        return myEventList == null ? new ArrayList<>() : myEventList;
    }

    public synchronized void setMyEventList(ArrayList<MyEventObject> myEventList) {
        this.myEventList = myEventList;
    }

    private HashMap<String, Integer> unconferenceMap;

    /**
     * Unlike the list getters, an empty map is cached after one failed parse, so the file is not
     * parsed again.
     */
    public synchronized HashMap<String, Integer> getUnconferenceMap(String projectName) {
        if (unconferenceMap == null) {
            PlistHelper.parseFile("unconference.plist", "unconference.plist", projectName, this);
        }
        if (unconferenceMap == null) {
            unconferenceMap = new HashMap<>();
        }
        return unconferenceMap;
    }

    public void setUnconferenceMap(HashMap<String, Integer> unconferenceMap) {
        this.unconferenceMap = unconferenceMap;
    }

    /**
     * Returns a fresh empty list, without caching it, when the parse leaves aboutInfoList unset.
     */
    public synchronized ArrayList<ExhibitorObject> getAboutInfoList(String projectName) {
        if (aboutInfoList == null) {
            PlistHelper.parseFile("about.plist", "about.plist", projectName, this);
        }
        return aboutInfoList == null ? new ArrayList<>() : aboutInfoList;
    }

    /**
     * Parsed on every call, with nothing cached. A null result becomes an empty list.
     */
    public synchronized ArrayList<ExhibitorObject> getAboutInfoList(String name, String projectName) {
        ArrayList<ExhibitorObject> list;

        list = PlistHelper.parseAboutList(name, projectName , this);

        if (list == null) {
            list = new ArrayList<ExhibitorObject>();
        }
        return list;
    }

    private ArrayList<ExhibitorObject> humorFoodList;

    public ArrayList<ExhibitorObject> getHumorFoodList() {
        return humorFoodList;
    }

    public void setHumorFoodList(ArrayList<ExhibitorObject> humorFoodList) {
        this.humorFoodList = humorFoodList;
    }

    /**
     * A missing or unreadable file leaves a cached empty list, so callers always get a non-null
     * list they can add to.
     */
    public synchronized ArrayList<ExhibitorObject> getExhibitorFavoritesList() {
        if (exhibitorFavoritesList == null) {
            String fn = "exhibitorsFavorites.txt";
            try {
                FileInputStream fis = this.getFileInputStream(fn);
                ObjectInputStream in = new ObjectInputStream(fis);
                ArrayList<ExhibitorObject> localFavoritesList = (ArrayList<ExhibitorObject>) in.readObject();
                in.close();
                exhibitorFavoritesList = localFavoritesList;
            } catch (IOException e) {
                e.printStackTrace();
                exhibitorFavoritesList = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                exhibitorFavoritesList = new ArrayList<>();
            }
        }
        return exhibitorFavoritesList;
    }


    private ArrayList<Diagnose> diagnosesFavoriteList;

    /**
     * Same rule as the exhibitor favourites: null is never returned, and a failed read is cached
     * as an empty list.
     */
    public synchronized ArrayList<Diagnose> getDiagnoseFavoritesList() {
        if (diagnosesFavoriteList == null) {
            String fn = "diagnosesFavorites.txt";
            try {
                FileInputStream fis = this.getFileInputStream(fn);
                ObjectInputStream in = new ObjectInputStream(fis);
                ArrayList<Diagnose> localFavoritesList = (ArrayList<Diagnose>) in.readObject();
                in.close();
                diagnosesFavoriteList = localFavoritesList;
            } catch (IOException e) {
                e.printStackTrace();
                diagnosesFavoriteList = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                diagnosesFavoriteList = new ArrayList<>();
            }
        }
        return diagnosesFavoriteList;
    }

    public synchronized void setDiagnoseFavoritesList(ArrayList<Diagnose> list) {
        diagnosesFavoriteList = list;
    }

    /**
     * Same rule: the file is read once, and a failed read is cached as an empty list.
     */
    public synchronized ArrayList<ExhibitorObject> getExhibitorsWithLogo() {
        if (exhibitorsWithLogo == null) {
            String fn = "exhibitorsWithLogo.txt";
            try {
                FileInputStream fis = getFileInputStream(fn);
                ObjectInputStream in = new ObjectInputStream(fis);
                ArrayList<ExhibitorObject> localFavoritesList = (ArrayList<ExhibitorObject>) in.readObject();
                in.close();
                exhibitorsWithLogo = localFavoritesList;
            } catch (IOException e) {
                e.printStackTrace();
                exhibitorsWithLogo = new ArrayList<>();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                exhibitorsWithLogo = new ArrayList<>();
            }
        }
        return exhibitorsWithLogo;
    }


    public synchronized void setSettingsList(SettingsList cl) {
        sl = cl;
    }

    public synchronized SettingsList getSL() {
        return getSL(getProjectName());
    }

    /**
     * Can return null if parsing settings.plist does not call setSettingsList. Callers that chain
     * calls on the result depend on that parse succeeding.
     */
    public synchronized SettingsList getSL(String projectName) {
        if (sl == null) {

            PlistHelper.parseFile("settings.plist", "settings.plist", projectName, this);
        }
        return sl;
    }

    private ConfigList cl;

    public synchronized void setConfigList(ConfigList cl) {
        this.cl = cl;
    }

    /**
     * Only this config gets a default: an empty ConfigList is cached, so the result is never null
     * and the file is not parsed again.
     */
    public synchronized ConfigList getCL(String projectName) {
        if (cl == null) {
            PlistHelper.parseFile(projectName + "_config.plist", "config.plist", projectName, this);
        }

        if (cl == null) {
            cl = new ConfigList();
        }

        return cl;
    }

    /**
     * Returns null if the parse does not call setHomeConfig.
     */
    public synchronized HomeConfig getHomeConfig(String projectName) {
        if (hc == null) {
            PlistHelper.parseFile("home_config.plist", "home_config.plist", projectName, this);
        }
        return hc;
    }

    public synchronized void setHomeConfig(HomeConfig hc) {
        this.hc = hc;
    }

    protected SlideMenuConfig slideMenuConfig;

    /**
     * Returns null if the parse does not call setSlideMenuConfig.
     */
    public synchronized SlideMenuConfig getSlideMenuConfig(String projectName) {
        if (slideMenuConfig == null) {
            PlistHelper.parseFile("sliding_menu.plist", "sliding_menu.plist", projectName, this);
        }
        return slideMenuConfig;
    }

    public synchronized void setSlideMenuConfig(SlideMenuConfig smc) {
        this.slideMenuConfig = smc;
    }

    private Date startDate;
    private Date endDate;

    public synchronized void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public synchronized void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public synchronized Date getStartDate() {
        return startDate;
    }

    public synchronized Date getEndDate() {
        return endDate;
    }

    /**
     * Both limits are converted from dp to pixels first, and the smaller of the two scale factors
     * is used for both sides. Example: a 200x100 bitmap in a 100x100 px box gives ratioX 0.5 and
     * ratioY 1.0, so the scale is 0.5 and the result is 100x50. The casts truncate toward zero.
     */
    public synchronized int[] keepRatio(Bitmap bMap, int x, int y) {
        // returns the x,y pair that will keep the ratio of bMap within x y space
        int[] xy = new int[2];
        x = LayoutHelper.converFromDpToPixels(x, this);
        y = LayoutHelper.converFromDpToPixels(y, this);
        double ratioX = x / (bMap.getWidth() * 1.0);
        double ratioY = y / (bMap.getHeight() * 1.0);
        if (ratioX < ratioY) {
            ratioY = ratioX;
        } else {
            ratioX = ratioY;
        }
        xy[0] = (int) (bMap.getWidth() * ratioX);
        xy[1] = (int) (bMap.getHeight() * ratioX);
        return xy;
    }


    /**
     * Same fit as keepRatio, but x and y are taken as pixels already. A null bitmap gives 1x1, so
     * callers always get a size to lay out.
     */
    public synchronized int[] keepRatioWithoutDpiConversion(Bitmap bMap, int x, int y) {
        // returns the x,y pair that will keep the ratio of bMap within x y space
        int[] xy = new int[2];

        if (bMap == null) {
            xy[0] = 1;
            xy[1] = 1;
        } else {

            double ratioX = x / (bMap.getWidth() * 1.0);
            double ratioY = y / (bMap.getHeight() * 1.0);
            if (ratioX < ratioY) {
                ratioY = ratioX;
            } else {
                ratioX = ratioY;
            }
            xy[0] = (int) (bMap.getWidth() * ratioX);
            xy[1] = (int) (bMap.getHeight() * ratioX);
        }
        return xy;
    }

    /**
     * Same fit as the bitmap version, using the drawable's intrinsic size.
     */
    public synchronized int[] keepRatio (Drawable bMap, int x, int y){
        // returns the x,y pair that will keep the ratio of bMap within x y space
        int[] xy = new int[2];
        x = LayoutHelper.converFromDpToPixels(x, this);
        y = LayoutHelper.converFromDpToPixels(y, this);
        double ratioX = x / (bMap.getIntrinsicWidth() * 1.0);
        double ratioY = y / (bMap.getIntrinsicHeight() * 1.0);
        if (ratioX < ratioY) {
            ratioY = ratioX;
        } else {
            ratioX = ratioY;
        }
        xy[0] = (int) (bMap.getIntrinsicWidth() * ratioX);
        xy[1] = (int) (bMap.getIntrinsicHeight() * ratioX);
        return xy;
    }

}
