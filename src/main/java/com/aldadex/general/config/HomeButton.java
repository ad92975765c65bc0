/*
 * Holds the settings of one home-screen grid button, read from a plist dictionary. The dictionary
 * constructor fills text, images, colors, grid position and span, and border-inset flags through
 * the inherited getStringFromDic, getIntegerFromDic and getBooleanFromDic helpers, trying other
 * key spellings when a read comes back empty. When the dictionary has an info object, it builds an
 * ExhibitorObject. Unless the project's improved-download option is on, it then queues that
 * object's files as download jobs on the shared Global state. calculateSpan counts "LOGO" cells to
 * the right of and below a position in a row-major list of buttons.
 */
package com.aldadex.general.config;

import com.aldadex.general.exhibitorView.ExhibitorObject;
import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;

public class HomeButton extends PlistObject {
	
	private String localizedName;
	private String method;
	private String foregroundImage;
	private String object;
	private String secondaryObject;
	private String color;
	private String textColor;
	private String imageColor;
	
	private String backgroundImage;
	
	private ExhibitorObject infoObject;
	
	private int row;
	private int col;
	private int colSpan;
	private int rowSpan;
	
	private boolean headSlideMenu;
	
	private boolean ignoreBorderInset;
	private boolean ignoreBorderInsetHorizontal;
	private boolean ignoreBorderInsetVertical;
	
	/**
	 * Sets most string fields to empty so that length checks on them work. imageColor stays null,
	 * the ints stay 0, the booleans stay false and infoObject stays null.
	 */
	public HomeButton(){
		localizedName = "";
		method = "";
		foregroundImage = "";
		object = "";
		secondaryObject = "";
		color = "";
		textColor = "";
		backgroundImage = "";
	}
	
	/**
	 * Each value is read straight into its field through the setters, so setter side effects also
	 * apply here: clamping, printing and span defaults.
	 */
	public HomeButton(NSDictionary dic, Global appState){
		HomeButton button = this;
		//the field is called "Controller" in the config
		button.setLocalizedText(this.getStringFromDic("Controller", dic));
		
		//foreground image is the image shown on the button
		button.setForegroundImage(this.getStringFromDic("ForegroundImage", dic));
		
		// The image keys are tried in this order: "ForegroundImage", "foregroundImage",
		// "ImageName", "Image", "image". Each later read runs only while the value is still empty,
		// so the first non-empty one wins. A dictionary holding only "Image" reaches it after
		// three empty reads.
		if (button.getForegroundImage().length() == 0){
			button.setForegroundImage(this.getStringFromDic("foregroundImage", dic));
		}
		//try some other possibilities, to ease the configuration
		if (button.getForegroundImage().length() == 0){
			button.setForegroundImage(this.getStringFromDic("ImageName", dic));
		}
		if (button.getForegroundImage().length() == 0){
			button.setForegroundImage(this.getStringFromDic("Image", dic));
		}
		if (button.getForegroundImage().length() == 0){
			button.setForegroundImage(this.getStringFromDic("image", dic));
		}

		
		// The "Selector" value is stored as the button's method.
		button.setMethod(this.getStringFromDic("Selector", dic));
		button.setObject(this.getStringFromDic("Object", dic));
		// "Object" wins over "object" when both are non-empty.
		if (button.getObject().length() == 0){
			button.setObject(this.getStringFromDic("object", dic));
		}
		button.setSecondaryObject(this.getStringFromDic("secondaryObject", dic));
		button.setColor(this.getStringFromDic("Color", dic));
		button.setTextColor(this.getStringFromDic("textColor", dic));
		button.setImageColor(this.getStringFromDic("imageColor", dic));
		
		// Here the lowercase key "imageColor" is read first and "ImageColor" is the fallback, the
		// reverse of the order used for the object keys.
		if (button.getImageColor().length() == 0){
			button.setImageColor(this.getStringFromDic("ImageColor", dic));
		}
		
		//backgroundImage for the button. If this is empty then no background image is used
		button.setBackgroundImage(this.getStringFromDic("BackgroundImage", dic));

		// get config elements "rowspan", "colspan", "row" and "col"  
		button.setRowSpan(getIntegerFromDic("rowspan", dic));
		// A negative span read here becomes 1 in the setter, but 0 is kept. A negative row or col
		// becomes 0.
		button.setColSpan(getIntegerFromDic("colspan", dic));
		button.setRow(getIntegerFromDic("row", dic));
		button.setCol(getIntegerFromDic("col", dic));
		
		button.setIgnoreBorderInset(getBooleanFromDic("ignoreBorderInset", dic));
		button.setIgnoreBorderInsetHorizontal(getBooleanFromDic("ignoreBorderInsetHorizontal", dic));
		button.setIgnoreBorderInsetVertical(getBooleanFromDic("ignoreBorderInsetVertical", dic));
		
		//info object
		if(dic.containsKey("InfoObject") || dic.containsKey("infoObject")){
			ExhibitorObject eo;
			if(dic.containsKey("InfoObject")){
				eo = new ExhibitorObject((NSDictionary)dic.objectForKey("InfoObject"));	
			}
			else{
				eo = new ExhibitorObject((NSDictionary)dic.objectForKey("infoObject"));
			}
			button.setInfoObject(eo);

			// These downloads happen only when the project's improved-download option is off. Each
			// job is filed under the current project name.
			if (!appState.getSL(appState.getProjectName()).isUseImprovedDownload()) {
				//start Download of Logo
				if (eo.getLogo().length() != 0) {
					appState.addDownloadJob(eo.getLogo(),
							appState.getProjectName(), null);
				}
				// Logo and mini logo are each queued only when their name is non-empty.
				if (eo.getMiniLogo().length() != 0) {
					appState.addDownloadJob(eo.getMiniLogo(),
							appState.getProjectName(), null);
				}

				//start Download of Room
				if (eo.getType().equals("L") || eo.getType().equals("HTML")
						|| eo.getType().equals("PDF")
						|| eo.getType().equals("F")
						|| eo.getType().equals("PEOPLE")
						|| eo.getType().equals("DIAGNOSE")
						|| eo.getType().equals("VIDEO")
						|| eo.getType().equals("IMAGE")) {
					// The room value is queued for the eight listed types, without any check that
					// it is non-empty.
					appState.addDownloadJob(eo.getRoom(),
							appState.getProjectName(), null);
				}
			}
		}
	}

	public String getLocalizedText() {
		return localizedName;
	}

	public void setLocalizedText(String text) {
		localizedName = text;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getForegroundImage() {
		return foregroundImage;
	}

	public void setForegroundImage(String imageName) {
		this.foregroundImage = imageName;
	}

	public String getObject() {
		return object;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getSecondaryObject() {
		return secondaryObject;
	}

	public void setSecondaryObject(String secondaryObject) {
		this.secondaryObject = secondaryObject;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		// Every call prints the new color to standard output, including the one made by the
		// dictionary constructor.
		System.out.println("settingColor: "+color);
		this.color = color;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getImageColor() {
		return imageColor;
	}

	public void setImageColor(String imageColor) {
		this.imageColor = imageColor;
	}

	public ExhibitorObject getInfoObject() {
		return infoObject;
	}

	public void setInfoObject(ExhibitorObject infoObject) {
		this.infoObject = infoObject;
	}
	
	/**
	 * Treats buttons as a row-major grid of rows by cols, so the cell (r, c) sits at index r *
	 * cols + c. It reads none of this button's own fields. The result starts at {rowSpan 1,
	 * colSpan 1} and adds one for each "LOGO" cell below in the same column and each to the right
	 * in the same row, whether or not those cells are adjacent. For example, with rows 3, cols 4,
	 * currRow 0 and currCol 1, indexes 5 and 9 are checked for the row span and indexes 2 and 3
	 * for the column span. If only 5 and 3 are LOGO, the result is {2, 2}. A list shorter than
	 * rows * cols throws IndexOutOfBoundsException.
	 */
	public int[] calculateSpan(ArrayList<HomeButton> buttons, int currRow, int currCol, int rows, int cols) {
		System.out.println("calculateSpan() - buttons.size():" + buttons.size() + ", currRow: " + currRow + ", currCol: " + currCol + ", rows: " + rows + ", cols: " + cols);
		
		int[] ret = {1,1};
		
		for (int i = currRow + 1; i < rows; i++) {
			System.out.println("i: " + i);
			HomeButton button = buttons.get(i * cols + currCol);
			if (button.getLocalizedText().equals("LOGO")) {
				ret[0]++;	// rowSpan
			}
		}
		
		for (int j = currCol + 1; j < cols; j++) {
			System.out.println("j: " + j);
			HomeButton button = buttons.get(currRow * cols + j);
			if (button.getLocalizedText().equals("LOGO")) {
				ret[1]++;	// colSpan
			}
		}
		
		return ret;
	}

	public String getBackgroundImage() {
		return backgroundImage;
	}

	public void setBackgroundImage(String backgroundImage) {
		this.backgroundImage = backgroundImage;
	}

	public int getCol() {
		return col;
	}

	public void setCol(int col) {
		System.out.println("setCol: " + col);
		// Negative columns are clamped to 0, the first column.
		if (col < 0) {
			this.col = 0;
		}
		else {
			this.col = col;
		}
	}

	public int getRow() {
		return row;
	}

	public void setRow(int row) {
		System.out.println("setRow: " + row);
		if (row < 0) {
			this.row = 0;
		}
		else {
			this.row = row;
		}
	}

	public int getColSpan() {
		return colSpan;
	}

	public void setColSpan(int colSpan) {
		// Only negative values are replaced, so a span of 0 read from the dictionary stays 0.
		if (colSpan < 0) {
			this.colSpan = 1;
		}
		else {
			this.colSpan = colSpan;
		}
	}

	public int getRowSpan() {
		return rowSpan;
	}

	public void setRowSpan(int rowSpan) {
		if (rowSpan < 0) {
			this.rowSpan = 1;
		}
		else {
			this.rowSpan = rowSpan;
		}
	}

	/**
	 * This flag is never set by the dictionary constructor; only this setter changes it.
	 */
	public boolean isHeadSlideMenu() {
		return headSlideMenu;
	}

	public void setHeadSlideMenu(boolean headSlideMenu) {
		this.headSlideMenu = headSlideMenu;
	}

	/**
	 * @return the ignoreBorderInset
	 */
	public boolean isIgnoreBorderInset() {
		return ignoreBorderInset;
	}

	/**
	 * @param ignoreBorderInset the ignoreBorderInset to set
	 */
	public void setIgnoreBorderInset(boolean ignoreBorderInset) {
		this.ignoreBorderInset = ignoreBorderInset;
	}

	/**
	 * @return the ignoreBorderInsetHorizontal
	 */
	public boolean isIgnoreBorderInsetHorizontal() {
		return ignoreBorderInsetHorizontal;
	}

	/**
	 * @param ignoreBorderInsetHorizontal the ignoreBorderInsetHorizontal to set
	 */
	public void setIgnoreBorderInsetHorizontal(boolean ignoreBorderInsetHorizontal) {
		this.ignoreBorderInsetHorizontal = ignoreBorderInsetHorizontal;
	}
	
	/**
	 * @return the ignoreBorderInsetVertical
	 */
	public boolean isIgnoreBorderInsetVertical() {
		return ignoreBorderInsetVertical;
	}

	/**
	 * @param ignoreBorderInsetVertical the ignoreBorderInsetVertical to set
	 */
	public void setIgnoreBorderInsetVertical(boolean ignoreBorderInsetVertical) {
		this.ignoreBorderInsetVertical = ignoreBorderInsetVertical;
	}
	
}
