package com.aldadex.general.global;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.util.Log;
import com.aldadex.general.R;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.formView.FormSectionObject;
import com.aldadex.general.image.ImageHelper;
import com.aldadex.general.layout.LayoutHelper;
import com.aldadex.general.objects.PdfObject;
import com.aldadex.general.projects.Project;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Application subclass shared by all screens. Most methods are synchronized on this instance, so
 * calls from background threads run one at a time.
 */
public class Global extends MultiDexApplication {

    /*
	 * 
	 * 
	 * This object contains resources that need to be shared across all screens.
	 * 
	 * 
	 */
    private boolean backgroundThreadRunning = false;

    public boolean isLargeScreen;
    public boolean isMiniScreen;
    public double screenInches;
    private long latestPause = 0;
    private int tabBarHeight;
    private int heightPixels;
    private double xdpi;
    private Bitmap defaultLogo;
    private Bitmap appIcon;
    private ListType searchType;
    private Project mInnerProject;
    private ArrayList<ExhibitorObject> exhibitorList;
    private ImageLoader mImageLoader;
    private ArrayList<FormSectionObject> formList;


    public synchronized String convertFromiOS(String strIn) {

        //iOS names: split at upper case letters, convert to lower case and connect the parts by "_"; "-" and "@" become "_"
        String strOut = "";

        String[] x = strIn.split("(?=[A-Z])");

        // An empty name returns "" and a null name throws.
        if (strIn.length() > 0) {
            boolean firstIsUpper = Character.isUpperCase(strIn.charAt(0));
            int i = firstIsUpper ? 1 : 0;

            for (; i < x.length; i++) {
                strOut += x[i].toLowerCase();

                if (i != x.length - 1) {
                    strOut += "_";
                }
            }

            strOut = strOut.replaceAll("-", "_");
            strOut = strOut.replaceAll("@", "_");
        }
        System.out.println("new filename: " + strOut);

        return strOut;
    }

    public synchronized String getNameFromRoom(String room) {
        for (Iterator<ExhibitorObject> i = exhibitorList.iterator(); i
                .hasNext(); ) {
            ExhibitorObject pdf = i.next();

            // Titles starting with a space are skipped. If no exhibitor in that room has any other
            // title, the room string itself is returned. exhibitorList must be non-null.
            if (pdf.getRoom().equals(room)) {
                if (!pdf.getTitle().startsWith(" ")) {
                    room = pdf.getTitle();
                    break;
                }
            }
        }

        return room;
    }

    public synchronized String getNameFromRoomId(String id) {
        String room = "";

        for (Iterator<ExhibitorObject> i = exhibitorList.iterator(); i
                .hasNext(); ) {
            ExhibitorObject exh = i.next();

            // Same rule as getNameFromRoom, except that the fallback is "" instead of the id.
            if (exh.getRoomId().equals(id)) {
                if (!exh.getTitle().startsWith(" ")) {
                    room = exh.getTitle();
                    break;
                }
            }
        }

        return room;
    }


    public synchronized ExhibitorObject getExhibitorFromRoom(String room) {
        for (Iterator<ExhibitorObject> i = exhibitorList.iterator(); i
                .hasNext(); ) {
            ExhibitorObject exh = i.next();

            // Returns the first exhibitor in the room, or null when none matches.
            if (exh.getRoom().equals(room)) {
                return exh;
            }
        }

        return null;
    }

    public synchronized int getResourceIDFromFile(String fileName) {
        // getIdentifier returns 0 when no resource has that name. Callers treat 0 as not found.
        return getResources().getIdentifier(convertFromiOS(stripSuffix(fileName)), "drawable", getPackageName());
    }

    public synchronized int getResourceIDFromRaw(String fileName) {
        return getResources().getIdentifier(convertFromiOS(stripSuffix(fileName)), "raw", getPackageName());
    }

    /**
     * The language-suffixed name is tried first, and the plain name only when that gives 0. If
     * both are missing, the result is 0.
     */
    public synchronized int getResourceIDFromFileWithLang(String fileName) {
        //first check _withLang
        int id = getResources().getIdentifier(convertFromiOS(stripSuffix(insertLanguageExtension(fileName))), "drawable", getPackageName());
        if (id == 0) { //if doesn't exist, check original
            id = getResources().getIdentifier(convertFromiOS(stripSuffix(fileName)), "drawable", getPackageName());
        }
        return id;
    }

    public synchronized int getResourceIDFromRawWithLang(String fileName) {
        Log.d("Global", "getResourceIDFromRawWithLang, filename: " + fileName + ", withLang: " + insertLanguageExtension(fileName));
        int id = getResources().getIdentifier(convertFromiOS(stripSuffix(insertLanguageExtension(fileName))), "raw", getPackageName());
        Log.d("Global", "getResourceIDFromRawWithLang, found: " + id);
        if (id == 0) { //if doesn't exist, check original
            id = getResources().getIdentifier(convertFromiOS(stripSuffix(fileName)), "raw", getPackageName());
        }
        return id;
    }

    public synchronized Bitmap getBitmapFromString(String stringIn, String projectName, boolean ifNotExistUseAppLogo) {
	/*	
	 * 	This is for ExhibitorObject.getMiniLogo() || ExhibitorObject.getLogo() || Pdf.getModerator();
	 */

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;
        Bitmap bm = null;
        String fileName;
        String downloadLoc = stringIn;

        // Only the part after the last "/" names the file. A string without "/" is used whole,
        // because lastIndexOf gives -1.
        fileName = downloadLoc.substring(downloadLoc.lastIndexOf("/") + 1);
        String fileName2 = convertFromiOS(fileName);
        File f = new File(getStoragePath(), fileName);
        File f2 = new File(getStoragePath(), fileName2);
        int drawableResourceId;
        System.out.println("File: " + f.getAbsolutePath());
        // Lookup order: the stored file under the name as given, then under its converted name,
        // then a bundled drawable, then the app logo or the default logo.
        if (f.exists()) {
            try {
                bm = BitmapFactory
                        .decodeStream(new FileInputStream(f), null, ops);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (f2.exists()) {
            try {
                bm = BitmapFactory
                        .decodeStream(new FileInputStream(f2), null, ops);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            drawableResourceId = getResourceIDFromFile(fileName);

            if (drawableResourceId == 0) {

                drawableResourceId = getResourceIDFromFile(fileName);

                if (drawableResourceId != 0) {
                    bm = BitmapFactory.decodeStream(getResources()
                            .openRawResource(drawableResourceId), null, ops);
                } else {
                    if (ifNotExistUseAppLogo) {
                        bm = bitmapWithKeptRatioAndSizeOfScreen(this.getAppLogo(), 0.25F, 0.1F);
                    } else {
                        bm = this.getDefaultLogo();
                    }
                }
            } else {
                bm = BitmapFactory.decodeStream(getResources()
                        .openRawResource(drawableResourceId), null, ops);
            }
        }

        // The download job is added on every call, even when a local file or drawable was found.
        addDownloadJob(downloadLoc, projectName, null);


        return bm;
    }

    public synchronized Bitmap getBitmapFromStringWithoutDefault(
            String stringIn, String projectName) {

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;
        Bitmap bm = null;
        String fileName;
        String downloadLoc = stringIn;

        fileName = downloadLoc.substring(downloadLoc.lastIndexOf("/") + 1);

        File f = new File(getStoragePath(), fileName);
        int drawableResourceId;
        System.out.println("File: " + f.getAbsolutePath());
        if (f.exists()) {
            try {
                bm = BitmapFactory
                        .decodeStream(new FileInputStream(f), null, ops);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // Reached when the file is missing or fails to decode. The result stays null if no
        // drawable matches either.
        if (bm == null) {
            drawableResourceId = getResourceIDFromFile(fileName);

            if (drawableResourceId != 0) {
                bm = BitmapFactory.decodeStream(getResources()
                        .openRawResource(drawableResourceId), null, ops);
            }
        }


        addDownloadJob(downloadLoc, projectName, null);


        return bm;
    }

    public synchronized Bitmap getBitmapFromStringWithoutDefaultAndScaleDown(String stringIn,
                                                                             String projectName,
                                                                             int height,
                                                                             int width,
                                                                             int type) {

        Bitmap bm = null;
        String fileName;
        String downloadLoc = stringIn;

        fileName = downloadLoc.substring(downloadLoc.lastIndexOf("/") + 1);

        File f = new File(getStoragePath(), fileName);
        int drawableResourceId;
        System.out.println("File: " + f.getAbsolutePath());


        // Get the bitmap size.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        if (f.exists()) {
            BitmapFactory.decodeFile(f.getAbsolutePath(), o);
        } else {
            drawableResourceId = getResourceIDFromFile(fileName);

            BitmapFactory.decodeResource(getResources(), drawableResourceId, o);
        }

        System.out.println("BM height: " + o.outHeight + ", " + o.outWidth + ", maxH: " + height + ", maxW: " + width);


        // Find the scale value.
        int scale = 1;

        System.out.println("o.outHeight/scale: " + o.outHeight / scale + ", o.outWidth/scale: " + o.outWidth / scale);
        if (type == 0) {

            while (o.outHeight / scale > height && o.outWidth / scale > width) {

                scale++;
            }


        } else if (type == 1) {
            while (o.outHeight / scale > height || o.outWidth / scale > width) {
                scale++;
            }
            scale--;
        }


        System.out.println("BM Scale: " + scale);


        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;
        ops.inSampleSize = scale;


        if (f.exists()) {
            bm = mImageLoader.loadImageSync("file://" + f.getAbsolutePath(), new ImageSize(width, height));
        }

        if (bm == null) {
            drawableResourceId = getResourceIDFromFile(fileName);

            if (drawableResourceId != 0) {
                bm = mImageLoader.loadImageSync("drawable://" + drawableResourceId, new ImageSize(width, height));
            }
        }


        addDownloadJob(downloadLoc, projectName, null);


        return bm;
    }


    public synchronized Bitmap getSplashFromString(String stringIn,
                                                   String projectName, Activity a) {

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;
        Bitmap bm;
        String fileName;
        String downloadLoc = stringIn;

        fileName = downloadLoc.substring(downloadLoc.lastIndexOf("/") + 1);

        File f = new File(getStoragePath(), fileName);
        // The stored file is tried under its name as given. Otherwise the converted name is passed
        // to ImageHelper, sized to the full screen.
        if (f.exists()) {
            System.out.println("create Image: " + fileName);
            bm = ImageHelper.loadImage(fileName, "",
                    R.drawable.home_logo,
                    getScreenPixelsX(), getScreenPixelsY(), this);
        } else {
            System.out.println("Filename: " + fileName);
            fileName = convertFromiOS(fileName);
            bm = ImageHelper.loadImage(fileName, "",
                    R.drawable.home_logo,
                    getScreenPixelsX(), getScreenPixelsY(), this);
        }

        addDownloadJob(downloadLoc, projectName, null);


        return bm;
    }

    public synchronized Bitmap getExhibitorInnerBitmapFromPdf(PdfObject pdf, String projectName) {
        Bitmap bitmapFromString;

        // An empty string means the field is absent. Priority is institution, then moderator, then
        // the bundled default_logo. These getters must not return null.
        if (!pdf.getInstitution().equals("")) {
            bitmapFromString = getBitmapFromString(pdf.getInstitution(), projectName, false);
        } else if (!pdf.getModerator().equals("")) {
            bitmapFromString = getBitmap2FromPdf(pdf, projectName);
        } else {
            Drawable d = getResources().getDrawable(R.drawable.default_logo);
            bitmapFromString = ((BitmapDrawable) d).getBitmap();
        }

        return bitmapFromString;
    }

    public synchronized Bitmap getExhibitorInnerBitmapFromExhibitor(ExhibitorObject exh, String projectName) {
        Bitmap bitmapFromString;

        // An empty logo string goes straight to the bundled default_logo.
        if (!exh.getLogo().equals("")) {
            bitmapFromString = getBitmapFromString(exh.getLogo(), projectName, false);
        } else {
            Drawable d = getResources().getDrawable(R.drawable.default_logo);
            bitmapFromString = ((BitmapDrawable) d).getBitmap();
        }

        return bitmapFromString;
    }

    public synchronized Bitmap getExhibitorOuterBitmapFromExhibitor(ExhibitorObject exh, boolean ifNotExistUseAppLogo, String projectName) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;
        Bitmap bm;

        // The mini logo is preferred over the full logo. If both are empty, the fallback is chosen
        // without any lookup.
        if (!exh.getMiniLogo().equals("")) {
            bm = getBitmapFromString(exh.getMiniLogo(), projectName, ifNotExistUseAppLogo);
        } else if (!exh.getLogo().equals("")) {
            bm = getBitmapFromString(exh.getLogo(), projectName, ifNotExistUseAppLogo);
        } else {
            if (ifNotExistUseAppLogo) {
                bm = bitmapWithKeptRatioAndSizeOfScreen(this.getAppLogo(), 0.25F, 0.1F);
            } else {
                bm = this.getDefaultLogo();
            }
        }

        // This also covers lookups that found a name but decoded to null. The method returns a
        // fallback logo whenever neither logo field gave a bitmap.
        if (bm == null) {
            if (ifNotExistUseAppLogo) {
                bm = bitmapWithKeptRatioAndSizeOfScreen(this.getAppLogo(), 0.25F, 0.1F);
            } else {
                bm = this.getDefaultLogo();
            }
        }

        return bm;
    }

    public Bitmap getDefaultLogo() {
        // Built once and cached, so later calls reuse the same bitmap.
        if (defaultLogo == null) {
            int color1 = getResources().getColor(R.color.defaultIcon);
            LightingColorFilter lightingColorFilter = new LightingColorFilter(0x0, color1);
            Drawable draw = getResources().getDrawable(R.drawable.default_logo_transparent);
            // Multiplying by 0 and adding color1 replaces every pixel's RGB with the defaultIcon
            // color and keeps its alpha. The transparent logo becomes a one-colour silhouette.
            LightingColorFilter lc = new LightingColorFilter(0x0, color1);
            draw.setColorFilter(lc);

            defaultLogo = Bitmap.createBitmap(draw.getIntrinsicWidth(), draw.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(defaultLogo);
            draw.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            draw.draw(canvas);
        }

        return defaultLogo;
    }

    public Bitmap getAppLogo() {
        // Scaled to the screen once, at first use. The cached copy keeps that size even if the
        // display metrics change later.
        if (appIcon == null) {
            BitmapFactory.Options ops = new BitmapFactory.Options();
            ops.inPurgeable = true;

            appIcon = this.bitmapWithKeptRatioAndSizeOfScreen(BitmapFactory
                    .decodeStream(getResources().openRawResource(
                            R.drawable.icon_144), null, ops), 0.25F, 0.1F);
        }
        return appIcon;
    }

    public synchronized Bitmap getBitmap2FromPdf(PdfObject pdf, String projectName) {
        return getBitmapFromString(pdf.getModerator(), projectName, false);
    }

    public synchronized Bitmap getBitmap2FromExhibitor(ExhibitorObject exh, String projectName) {
        return getBitmapFromString(exh.getLogo(), projectName, false);
    }

    private String stripSuffix(String strIn) {
        // Each extension is removed wherever it occurs, not only at the end. "map.pdf" gives
        // "map", and "a.png.jpg" gives "a". Matching is case-sensitive, so ".PNG" is kept.
        return strIn.replace(".jpg", "").replace(".png", "").replace(".plist", "").replace(".pdf", "").replace(".mp4", "").replace(".html", "");
    }

    public synchronized Bitmap bitmapWithKeptRatioAndSizeOfScreen(Bitmap bm, float x, float y) {
        if (bm != null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // x and y are fractions of the screen. On a 1080x1920 screen, 0.25 and 0.1 give a box
            // of 270x192 pixels. A null bitmap is returned unchanged.
            int maxWidth = (int) (dm.widthPixels * x);
            int maxHeight = (int) (dm.heightPixels * y);
            int[] xy = keepRatioWithoutDpiConversion(bm, maxWidth, maxHeight);

            bm = Bitmap.createScaledBitmap(bm, xy[0], xy[1], true);
        }
        return bm;
    }

    public double tabletSize() {
        double size = 0;
        try {
            // Compute screen size
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Pixels divided by dpi gives inches. 1080 px at 400 xdpi is 2.7 in and 1920 px at 400
            // ydpi is 4.8 in, for a diagonal of about 5.51 in. Any failure leaves the result at 0.
            float screenWidth = dm.widthPixels / dm.xdpi;
            float screenHeight = dm.heightPixels / dm.ydpi;
            size = Math.sqrt(Math.pow(screenWidth, 2) + Math.pow(screenHeight, 2));

        } catch (Throwable t) {

        }
        return size;
    }


    public synchronized Bitmap bitmapWithKeptRatioAndSizeOfScreen(int resourceID, float x, float y) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;
        Bitmap bm = (BitmapFactory
                .decodeStream(getResources().openRawResource(resourceID), null, ops));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int maxWidth = (int) (dm.widthPixels * x);
        int maxHeight = (int) (dm.heightPixels * y);
        //check size and scale the bitmap down if necessary
        int[] xy = keepRatioWithoutDpiConversion(bm, maxWidth, maxHeight);
        return Bitmap.createScaledBitmap(bm, xy[0], xy[1], true);

    }


    public synchronized Bitmap bitmapWithKeptRatio(Bitmap bm, int maxWidth, int maxHeight) {
        //check size and scale the bitmap down if necessary
        int[] xy = keepRatio(bm, maxWidth, maxHeight);

        return Bitmap.createScaledBitmap(bm, xy[0], xy[1], true);
    }

    public synchronized Bitmap bitmapWithKeptRatio(int resourceID, int maxWidth, int maxHeight) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;

        Bitmap bm = BitmapFactory.decodeStream(getResources().openRawResource(resourceID), null, ops);
        bm = bitmapWithKeptRatio(bm, maxWidth, maxHeight);
        //check size and scale the bitmap down if necessary
        int[] xy = keepRatio(bm, maxWidth, maxHeight);

        return Bitmap.createScaledBitmap(bm, xy[0], xy[1], true);
    }

    public synchronized Drawable drawableWithKeptRatioAndSizeOfScreen(int resourceID, float x, float y) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;

        Bitmap bm = (BitmapFactory
                .decodeStream(getResources().openRawResource(resourceID), null, ops));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int maxWidth = (int) (dm.widthPixels * x);
        int maxHeight = (int) (dm.heightPixels * y);

        bm = bitmapWithKeptRatio(bm, maxWidth, maxHeight);
        Drawable d = new BitmapDrawable(getResources(), bm);
        // A Drawable draws nothing until its bounds are set. They are set to the scaled bitmap
        // size so the drawable can be used directly, for example as a compound drawable.
        d.setBounds(0, 0, bm.getWidth(), bm.getHeight());

        return d;
    }

    public synchronized Drawable drawableWithKeptRatio(int resourceID, int maxWidth, int maxHeight) {
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inPurgeable = true;

        Bitmap bm = (BitmapFactory
                .decodeStream(getResources().openRawResource(resourceID), null, ops));

        bm = bitmapWithKeptRatio(bm, maxWidth, maxHeight);
        Drawable d = new BitmapDrawable(getResources(), bm);
        d.setBounds(0, 0, bm.getWidth(), bm.getHeight());

        return d;
    }

    public synchronized Drawable setDrawableTabBarResource(int resourceID) {
        // Caps the tab-bar icon at 40 wide and 35 high, as passed to keepRatio. The nav-bar
        // variant uses 35x30.
        return drawableWithKeptRatio(resourceID, 40, 35);

    }

    public synchronized Drawable setDrawableNavBarResource(int resourceID) {
        return drawableWithKeptRatio(resourceID, 35, 30);
    }

    public synchronized void setBackgroundThreadRunning(boolean running) {
        this.backgroundThreadRunning = running;
    }

    public synchronized boolean getBackgroundThreadRunning() {
        return this.backgroundThreadRunning;
    }


    synchronized public long getLatestPause() {
        return latestPause;
    }

    /**
     * This method returns available free space in MB.
     *
     * @return Available free space in MB.
     */
    public double getFreeAppSpace() {
        File path = Environment.getDataDirectory();
        // Converts bytes to mebibytes: 524288000 free bytes gives 500.0.
        return (path.getFreeSpace() * 1.0) / (1024.0 * 1024.0);
    }

    public synchronized void setLatestPause(long latestPause) {
        this.latestPause = latestPause;
    }

    public synchronized void setScreenInches(double screenInches) {
        // Both bounds are strict: exactly 6 inches is not large, and exactly 3.2 is not mini.
        isLargeScreen = screenInches > 6 ? true : false;
        isMiniScreen = screenInches < 3.2 ? true : false;
        this.screenInches = screenInches;

        int min = 25;
        int max = 60;

        // 40dp is converted to pixels and clamped to 25..60. At density 3 that is 120, stored as
        // 60. At density 0.75 it is 30, kept as is.
        double temp = LayoutHelper.converFromDpToPixels(40, this);
        if (temp < min) temp = min;
        if (temp > max) temp = max;

        this.tabBarHeight = (int) temp;
    }

    public synchronized ListType getSearchType() {
        return searchType;
    }

    public synchronized void setSearchType(ListType searchType) {
        this.searchType = searchType;
    }

    public synchronized String getRootProjectName() {
        System.out.println("getRootProjectName() " + getString(R.string.project_name));
        return getString(R.string.project_name);
    }

    public synchronized String getProjectName() {
        // The inner project's name is used when one is set. Otherwise the root project name from
        // resources is returned.
        return mInnerProject != null ? mInnerProject.getName() : getString(R.string.project_name);
    }

    public synchronized boolean writeFormsToDisk(ArrayList<FormSectionObject> list, String filename) {
        boolean ifSuccessful = true;

        try {
            FileOutputStream fos;
            ObjectOutputStream out;
            try {
                // A null filename means the default "formList.txt", the same default the reader
                // uses.
                fos = getFileOutputStream(filename == null ? "formList.txt" : filename);
                out = new ObjectOutputStream(fos);

                try {
                    out.writeObject(list);
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
            ifSuccessful = false;
        }

        return ifSuccessful;
    }

    public synchronized ArrayList<FormSectionObject> readSavedFormsFromDisk(String filename, ArrayList<FormSectionObject> formList) {
        FileInputStream fis;
        ObjectInputStream in;
        ArrayList<FormSectionObject> list = null;

        try {
            fis = getFileInputStream(filename == null ? "formList.txt" : filename);
            in = new ObjectInputStream(fis);
            list = (ArrayList<FormSectionObject>) in.readObject();
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // A missing file, a read error, an unknown class or a stored null all return a shallow
        // clone of the caller's list. On that path formList must not be null, and its elements
        // stay shared with the caller.
        if (list == null) {
            list = (ArrayList<FormSectionObject>) formList.clone();
        }

        return list;
    }


    public synchronized void setXDpi(double xdpi) {
        this.xdpi = xdpi;
    }

    public synchronized double getXDpi() {
        return this.xdpi;
    }

    public synchronized void setScreenPixelsY(int heightPixels) {
        this.heightPixels = heightPixels;
    }


}
