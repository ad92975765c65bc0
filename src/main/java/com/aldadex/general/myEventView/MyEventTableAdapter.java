/*
 * Supplies rows for an Android list or grid from one of two lists chosen by listType: MY_EVENT
 * rows come from myEventList and INFO rows from aboutInfoList, and getCount sizes the adapter from
 * the same list that getView reads. getView inflates a cell only for a new view and keeps its
 * child views in an eventHolder stored as the view's tag. It then rebinds title, picture and badge
 * on every call. colCount picks the layout for INFO rows and the view type for all rows, so
 * setColumnCount changes which recycled views are offered back. MY_EVENT pictures load through the
 * inner DrawableManager, which decodes on a new thread and hands the result back to the calling
 * thread through a Handler.
 */
package com.aldadex.general.myEventView;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aldadex.general.R;
import com.aldadex.general.config.SettingsList;
import com.aldadex.general.enums.ListType;
import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.image.ImageHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Built with no items passed to the superclass; getCount and getView are overridden to read the
 * two lists held here instead.
 */
public class MyEventTableAdapter extends ArrayAdapter<Object> {
    
    /**
     * Read only when listType is MY_EVENT; getCount treats null as an empty list.
     */
    private ArrayList<MyEventObject> myEventList;
    /**
     * Read only when listType is INFO; getCount treats null as an empty list.
     */
    private ArrayList<ExhibitorObject> aboutInfoList;
    private Global appState;
    /**
     * Holds the child views of one inflated cell so a recycled row skips findViewById. Which
     * fields get set depends on the layout that the getView branch inflated, and the others stay
     * null.
     */
    static class eventHolder
    {
        TextView t;
        ImageView imgView;
        RelativeLayout imgHolder;
        ImageView disclosure;
        TextView badge;
        LinearLayout holder;
        LinearLayout bottomLine;

    }
    
    /**
     * Fixed at construction; picks both the source list in getCount and the branch taken in
     * getView.
     */
    private ListType listType;
    private String TAG="MyEventTableAdapter";
    /**
     * One manager per adapter, shared by every MY_EVENT row.
     */
    private DrawableManager dm;
    private Drawable infoIcon;
    

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Above 1, INFO rows use the waterfall layout and getItemViewType returns 1 for every row.
     */
    private int colCount;
    
    /**
     * listType is set before the closing getCount log, since getCount switches on it.
     */
    public MyEventTableAdapter(Context context, int textViewResourceId, ListType listType, ArrayList<ExhibitorObject> aboutInfoList, ArrayList<MyEventObject> myEventList, int colCount) {
        super(context, textViewResourceId);
        
        this.listType = listType;
        this.appState = (Global) context.getApplicationContext(); 
        this.aboutInfoList = aboutInfoList;
        this.myEventList = myEventList;
        this.colCount = colCount;
        
        Log.d(TAG, "MyEventTableAdapter, init(): " + aboutInfoList);
        
        dm = new DrawableManager();   
        this.context = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // These options, with inPurgeable set, are passed to decodeStream below.
        BitmapFactory.Options ops=new BitmapFactory.Options();
        ops.inPurgeable=true;
        
        int primaryColor = appState.getResources().getColor(R.color.defaultIcon);
        // Multiplier 0 and an added primaryColor make each channel 0 * c / 255 + add. Every pixel
        // therefore takes primaryColor's RGB and keeps its own alpha, giving a flat one-colour
        // icon. For example, with 0x336699 both a white and a black pixel become red 0x33, green
        // 0x66, blue 0x99.
        LightingColorFilter lc = new LightingColorFilter(0, primaryColor);
        // Decodes icon_152 from the raw resources and scales it through
        // bitmapWithKeptRatioAndSizeOfScreen with the fractions 0.25 and 0.1.
        infoIcon = new BitmapDrawable(getContext().getResources(), appState.bitmapWithKeptRatioAndSizeOfScreen(BitmapFactory.decodeStream(context.getResources().openRawResource(R.drawable.icon_152), null, ops), (float) 0.25, (float) 0.1));
        infoIcon.setColorFilter(lc);

        Log.d(TAG, "MyEventTableAdapter, getCount(): " + getCount());
    }
    
    /**
     * Two types, matching the 0 and 1 that getItemViewType returns; ListView needs every returned
     * type to be below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }
    
    /**
     * Every row shares one type, set by colCount alone: 1 column gives 0 and 3 columns give 1.
     * Keeping waterfall and single-column cells under different types stops the recycler from
     * handing one layout to the other layout's code after setColumnCount.
     */
    @Override
    public int getItemViewType(int position) {
        return (colCount <= 1) ? 0 : 1;
    }
    
    /**
     * The holder is created only when convertView is null and is otherwise read back from the
     * view's tag. The layout setup inside the null branches therefore runs once per inflated view,
     * while the binding after them runs on every call.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        eventHolder holder;
        Log.d("", "getView, posStart: " + position);
        
        BitmapFactory.Options ops=new BitmapFactory.Options();
        ops.inPurgeable=true;
        // Settings for the current project, read by the INFO branches for hiding logos and for the
        // RK design.
        SettingsList sl = this.appState.getSL(this.appState.getProjectName());
        
        if(listType == ListType.MY_EVENT)
        {
            // position indexes myEventList directly, the same list getCount sized.
            MyEventObject meo = myEventList.get(position);
            
            if(convertView == null)
            {
                convertView = mInflater.inflate(R.layout.my_event_cell, parent, false);
                
                holder = new eventHolder();
                holder.t = (TextView)convertView.findViewById(R.id.text);
                holder.imgView = (ImageView)convertView.findViewById(R.id.my_event_cell_picture);
                holder.disclosure = (ImageView) convertView.findViewById(R.id.disclosure_arrow);
                holder.badge = (TextView) convertView.findViewById(R.id.my_event_cell_badge);

                
                // Tints the arrow bitmap to the disclosure colour once per inflated cell; the
                // filter stays on that drawable across later rebinds.
                int primaryColor = convertView.getResources().getColor(R.color.disclosure);
                LightingColorFilter lc = new LightingColorFilter(0, primaryColor);
                holder.disclosure.setImageBitmap(appState.bitmapWithKeptRatio(R.drawable.icon_arrow_right_trim, 30, 30));
                holder.disclosure.getDrawable().setColorFilter(lc);
                convertView.setTag(holder);
            }
            else
            {
                holder = (eventHolder) convertView.getTag();
            }
            
            // An empty title is filled from the controller name and written back into meo, so
            // later binds of the same object skip this lookup. A controller not listed here leaves
            // the title empty.
            if(meo.getTitle().length() == 0)
            {
                if (meo.getController().equals("myschedule")) {
                    meo.setTitle(this.appState.getString(R.string.my_program));
                }
                else if (meo.getController().equals("favorized_exhibitors")) {
                    meo.setTitle(this.appState.getString(R.string.my_exhibitors));
                }
                else if (meo.getController().equals("favorized_abstracts")) {
                    meo.setTitle(this.appState.getString(R.string.my_abstracts));
                }
                else if (meo.getController().equals("favorized_authors")) {
                    meo.setTitle(this.appState.getString(R.string.my_authors));
                }
                else if (meo.getController().equals("mynotes")) {
                    meo.setTitle(this.appState.getString(R.string.my_notes));
                }
                else if (meo.getController().equals("myscanned")) {
                   meo.setTitle(this.appState.getString(R.string.my_scans));
                }
            }
            
            holder.t.setText(meo.getTitle());
            
            // A leading slash marks a file path, and only the part after the last slash is passed:
            // /x/y/a.png gives a.png, with ID -1 and no tint. Otherwise the name is mapped to a
            // resource ID, with 0 becoming info_icon, and the loaded drawable is tinted.
            String fileToShow = meo.getImage();
            if(fileToShow.startsWith("/"))
            {
                holder.imgView.setVisibility(View.VISIBLE);
                dm.fetchDrawableOnThread(null, -1, fileToShow.substring(fileToShow.lastIndexOf("/")+1), holder.imgView, false, false);
            }
            else
            {
                holder.imgView.setVisibility(View.VISIBLE);
                int ID = this.appState.getResourceIDFromFile(fileToShow);
                if(ID == 0)
                    ID = R.drawable.info_icon;
                dm.fetchDrawableOnThread(null, ID, fileToShow, holder.imgView, true, false);

            }
            // The count badge shows only when the updated-notification setting is on and the ID
            // set for the row's controller is nonempty; three updated schedule IDs show "3" on the
            // myschedule row. Other rows get INVISIBLE, which keeps the badge's space in the
            // layout and hides a count left over from a recycled row.
            if(this.appState.getSL(this.appState.getProjectName()).isUseUpdatedNotification() && meo.getController().equals("myschedule") && this.appState.getUpdatedSchemeIDs().size() > 0)
            {
                holder.badge.setText("" + this.appState.getUpdatedSchemeIDs().size());
                holder.badge.setVisibility(View.VISIBLE);
            }
            else if (this.appState.getSL(this.appState.getProjectName()).isUseUpdatedNotification() && meo.getController().equals("favorized_exhibitors") && this.appState.getUpdatedExhibitorIDs().size() > 0)
            {
                holder.badge.setText("" + this.appState.getUpdatedExhibitorIDs().size());
                holder.badge.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.badge.setVisibility(View.INVISIBLE);
            }
        }
        else if(listType == ListType.INFO)
        { 
            // More than one column uses the waterfall cell, whose holder only gets a title and a
            // picture.
            if (colCount > 1)
            {
                if(convertView == null)
                {
                    convertView = mInflater.inflate(R.layout.my_event_waterfall, parent, false);
                    
                    holder = new eventHolder();
                    holder.t = (TextView)convertView.findViewById(R.id.my_event_waterfall_text);
                    
                    holder.imgView = (ImageView)convertView.findViewById(R.id.my_event_waterfall_cell_picture);
                    
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (eventHolder) convertView.getTag();
                }
                
                ExhibitorObject exh = aboutInfoList.get(position);
                holder.t.setText(exh.getTitle());  
                
                // This local, read from the view's context, shadows the appState field for the
                // rest of the block.
                Global appState = (Global) convertView.getContext().getApplicationContext();

                String fileToShow;
                // The mini logo wins when it is nonempty. fileToShow only feeds the empty.png
                // check here, while setImageToView gets both names itself.
                if(!exh.getMiniLogo().equals(""))
                    fileToShow = exh.getMiniLogo();
                else
                    fileToShow = exh.getLogo();

                
                // SETTINGS entries show a cog made by loadImage with blank names, tinted with the
                // defaultIcon colour.
                if(exh.getType().equals("SETTINGS"))
                {
                    int primaryColor = appState.getResources().getColor(R.color.defaultIcon);
                    LightingColorFilter lc = new LightingColorFilter(0, primaryColor);
                    BitmapDrawable cogIcon = new BitmapDrawable(getContext().getResources(), ImageHelper.loadImage("","", appState.getDip(40), appState.getDip(40), appState));
                    cogIcon.setColorFilter(lc);
                    holder.imgView.setImageDrawable(cogIcon);
                }
                else
                {
                    if(fileToShow.equals("empty.png"))
                        holder.imgView.setVisibility(View.GONE);
                    else
                        ImageHelper.setImageToView(exh.getMiniLogo(), exh.getLogo(), holder.imgView, appState.getDip(40), appState.getDip(40), R.drawable.icon_152, true, appState);
                }
                // Runs after the branch above, so this setting decides the picture's final
                // visibility in the waterfall cell.
                if(sl.isHideInfoLogos()) {
                    holder.imgView.setVisibility(View.GONE);
                } else {
                    holder.imgView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                Log.d("", "getView: " + position);
                if(convertView == null)
                {
                    convertView = mInflater.inflate(R.layout.my_event_cell, parent, false);
                    
                    holder = new eventHolder();
                    holder.t = (TextView)convertView.findViewById(R.id.text);
                    
                    holder.imgView = (ImageView)convertView.findViewById(R.id.my_event_cell_picture);
                    holder.imgHolder = (RelativeLayout)convertView.findViewById(R.id.my_event_cell_picture_holder);
                    
                    
                    holder.disclosure = (ImageView) convertView.findViewById(R.id.disclosure_arrow);
                    holder.bottomLine = (LinearLayout) convertView.findViewById(R.id.bottom_line);
                    
                    // Long titles stop at two lines and end in an ellipsis.
                    holder.t.setEllipsize(TextUtils.TruncateAt.END);
                    holder.t.setMaxLines(2);
                    
                    int primaryColor = convertView.getResources().getColor(R.color.disclosure);
                    LightingColorFilter lc = new LightingColorFilter(0, primaryColor);
                    
                    // Tints the arrow drawable that the layout itself provides; the MY_EVENT
                    // branch sets its own bitmap before tinting.
                    holder.disclosure.getDrawable().setColorFilter(lc);
                    
                    holder.holder = (LinearLayout)convertView.findViewById(R.id.my_event_cell_holder);
                    Log.d("", "getView, convertView: " + convertView.getHeight());
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (eventHolder) convertView.getTag();
                }
                
                
                if(sl.isUseRKDesign()) {
                    holder.bottomLine.setVisibility(View.VISIBLE);
                }
                
                // RK design or root project ngf drops the cell's outer margins, indents the title
                // 15dp from the left and gives the row a height of at least 60dp. These lines use
                // the appState field, because the local declared below is not yet in scope.
                if(sl.isUseRKDesign() || appState.getRootProjectName().equals("ngf")) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.holder.getLayoutParams();
                      
                    params.bottomMargin = 0;
                    params.leftMargin = 0;
                    params.rightMargin = 0;
                    params.topMargin = 0;
                    holder.holder.setLayoutParams(params);
        
                    RelativeLayout.LayoutParams paramsTitle = (RelativeLayout.LayoutParams) holder.t.getLayoutParams();
                    
                    paramsTitle.bottomMargin = appState.getDip(0);
                    paramsTitle.leftMargin = appState.getDip(15);
                    paramsTitle.rightMargin = 0;
                    paramsTitle.topMargin = appState.getDip(0);
                    holder.t.setLayoutParams(paramsTitle);
                    
                    
                    holder.holder.setMinimumHeight(appState.getDip(60));
                }
                
                // The same mini-logo-first choice as in the waterfall branch, but here the picture
                // also depends on whether the chosen name is a path.
                ExhibitorObject exh = aboutInfoList.get(position);
                holder.t.setText(exh.getTitle());  
                
                Global appState = (Global) convertView.getContext().getApplicationContext();

                String fileToShow;
                if(!exh.getMiniLogo().equals(""))
                    fileToShow = exh.getMiniLogo();
                else
                    fileToShow = exh.getLogo();

                // a recycled row may come from one whose picture was hidden
                holder.imgView.setVisibility(View.VISIBLE);
                if(exh.getType().equals("SETTINGS"))
                {
                    int primaryColor = appState.getResources().getColor(R.color.defaultIcon);
                    LightingColorFilter lc = new LightingColorFilter(0, primaryColor);
                    BitmapDrawable cogIcon = new BitmapDrawable(getContext().getResources(), ImageHelper.loadImage("","", appState.getDip(40), appState.getDip(40), appState));
                    cogIcon.setColorFilter(lc);
                    holder.imgView.setImageDrawable(cogIcon);
                }
                else
                {
                    // empty.png hides the picture. A name starting with a slash and an empty name
                    // both go through setImageToView, the empty case with blank names and icon_152
                    // as the fallback. Any other name is loaded as a bitmap and tinted with the
                    // homeButtonFront colour.
                    if(fileToShow.equals("empty.png"))
                        holder.imgView.setVisibility(View.GONE);
                    else if (fileToShow.startsWith("/"))
                    {
                        ImageHelper.setImageToView(exh.getMiniLogo(), exh.getLogo(), holder.imgView, appState.getDip(40), appState.getDip(40), R.drawable.icon_152, true, appState);
                    }
                    else
                    {
                        if(fileToShow.length() == 0)
                            ImageHelper.setImageToView("", "", holder.imgView, appState.getDip(40), appState.getDip(40), R.drawable.icon_152, true, appState);
                        else
                        {
                            holder.imgView.setImageBitmap(ImageHelper.loadImage(exh.getMiniLogo(), exh.getLogo(), R.drawable.icon_152, appState.getDip(40), appState.getDip(40), appState));
                            LightingColorFilter imageLC = new LightingColorFilter(0, appState.getResources().getColor(R.color.homeButtonFront));
                            holder.imgView.getDrawable().setColorFilter(imageLC);
                        }
                    }
                }
                // Acts on the picture's container, so the ImageView visibility set above still
                // applies inside it whenever the container is shown.
                if(sl.isHideInfoLogos()) {
                    holder.imgHolder.setVisibility(View.GONE);
                } else {
                    holder.imgHolder.setVisibility(View.VISIBLE);
                }
            }
            }

        // identify cell for other operations
        convertView.setTag(R.string.cancel, Integer.valueOf(position));
        // The view ID becomes the row position, so the row at position 4 gets ID 4. The keyed tag
        // above is separate from the unkeyed tag holding the eventHolder, so it does not disturb
        // recycling.
        convertView.setId(position);

        return convertView;
    }            

    /**
     * Each type counts its own list; a null list gives 0, since getView reads only that list.
     */
    public int getCount()
    {
        int size = 0;
        switch(listType)
        {
            case MY_EVENT:
                if(myEventList != null) {
                    size = myEventList.size();
                }
                break;
            // When aboutInfoList is null the break is skipped, and control falls through to
            // default, which leaves size at 0.
            case INFO:
                if(aboutInfoList != null) {
                    size = aboutInfoList.size();
                    break;
                }
            default:
                size = 0;
        }
    
        return size;
    }
    
    
    
    /**
     * An inner class rather than a static one, so it can reach the adapter's getContext, appState
     * and context.
     */
    public class DrawableManager {
        /**
         * drawableMap is keyed by an exhibitor logo name and drawableIntMap by a resource ID; both
         * are checked before a load starts.
         */
        private final Map<String, Drawable> drawableMap;
        private final Map<Integer, Drawable> drawableIntMap;

        public DrawableManager() {
            drawableMap = new HashMap<String, Drawable>();
            drawableIntMap = new HashMap<Integer, Drawable>();
            
        }

        /**
         * With an exhibitor, mini true selects getLogo and false selects getMiniLogo as the map
         * key, and a miss builds the picture from getExhibitorOuterBitmapFromExhibitor scaled by
         * 0.25 and 0.1. Without one, filename is mapped to a resource ID, with 0 falling back to
         * icon_144, and that raw resource is decoded and scaled the same way. It is called from
         * the worker thread in fetchDrawableOnThread.
         */
        public Drawable fetchDrawable(ExhibitorObject exh, boolean mini, String filename) {
            Drawable d;
            if(exh != null)
            {
                String file;
                if(mini)
                {
                    file = exh.getLogo();
                }
                else
                {
                    file = exh.getMiniLogo();
                }
                

                if (drawableMap.containsKey(file))
                {
                    d = drawableMap.get(file);
                }
                else
                {               
                    d = new BitmapDrawable(getContext().getResources(), appState.bitmapWithKeptRatioAndSizeOfScreen(appState.getExhibitorOuterBitmapFromExhibitor(exh, true, appState.getProjectName()), (float) 0.25, (float) 0.1));
                }
            }
            else
            {
                BitmapFactory.Options ops=new BitmapFactory.Options();
                ops.inPurgeable=true;
                
                int ID = appState.getResourceIDFromFile(filename);
                if(ID == 0)
                    ID = R.drawable.icon_144;
                d = new BitmapDrawable(getContext().getResources(), appState.bitmapWithKeptRatioAndSizeOfScreen(BitmapFactory.decodeStream(context.getResources().openRawResource(ID), null, ops), (float) 0.25, (float) 0.1));
                
            }
            return d;
        }

        /**
         * Shows a map hit at once, then starts a new thread on every call to load the drawable and
         * post it back. ID is only a key into drawableIntMap; the load itself goes by filename.
         */
        public void fetchDrawableOnThread(final ExhibitorObject exh, final int ID, final String filename, final ImageView imageView, final boolean colorIcon, final boolean mini) {
            
            if(exh != null)
            {
                String logo;
                if(mini)
                {
                    logo = exh.getLogo();
                }
                else
                {
                    logo = exh.getMiniLogo();
                }
                if (drawableMap.containsKey(logo))
                    imageView.setImageDrawable(drawableMap.get(logo));
            }
            else
            {
                if (drawableIntMap.containsKey(ID))
                    imageView.setImageDrawable(drawableIntMap.get(ID));
            }
            

            // The no-argument Handler binds to the calling thread's Looper, so the caller must be
            // on a thread with one, such as the UI thread that runs getView. handleMessage then
            // runs on that thread.
            final Handler handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    // a view rebound to another row since this load started keeps that row's image
                    if (imageView.getTag() == this)
                        imageView.setImageDrawable((Drawable) message.obj);
                }
            };
            // The handler becomes the ImageView's tag, so a later call for the same view replaces
            // it. If a row is rebound from position 2 to position 7, the load started for 2 finds
            // a different tag and its drawable is dropped.
            imageView.setTag(handler);

            // fetchDrawable and the optional defaultIcon tint run off the calling thread. The
            // message carries what 1 and the drawable as obj.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    Drawable drawable = fetchDrawable(exh, mini, filename);
                    if(colorIcon)
                    {
                        int primaryColor = getContext().getResources().getColor(R.color.defaultIcon);
                        LightingColorFilter lc = new LightingColorFilter(0, primaryColor);
                        drawable.setColorFilter(lc);
                    }
                    Message message = handler.obtainMessage(1, drawable);
                    handler.sendMessage(message);
                }
            };
            thread.start();
        }
    }

    /**
     * Changes the layout choice and view type only for rows built afterwards; rows already on
     * screen keep their cells until getView runs for them again.
     */
    public void setColumnCount(int colCount) {
        this.colCount = colCount;
    }
}
