/*
 * Reads the three button arrays and the bottom image name once, in the constructor. Each button is
 * built as a HomeButton from its dictionary and appState. A missing array key gives an empty list,
 * so none of the three lists is ever null.
 */
package com.aldadex.general.config;

import com.aldadex.general.global.Global;
import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;

import java.util.ArrayList;

/**
 * The sliding menu of sliding_menu.plist. The root dictionary holds topMenu, myEventMenu and
 * mainMenu, arrays of button dictionaries as in home_config.plist, and bottomImageName.
 */
public class SlideMenuConfig extends PlistObject {
	
	private ArrayList<HomeButton> topMenu;
	private ArrayList<HomeButton> myEventMenu;
	private ArrayList<HomeButton> mainMenu;
	private String bottomImageName;
	
	public SlideMenuConfig(NSDictionary dic, Global appState) {
		topMenu = getButtons("topMenu", dic, appState);
		myEventMenu = getButtons("myEventMenu", dic, appState);
		mainMenu = getButtons("mainMenu", dic, appState);
		bottomImageName = getStringFromDic("bottomImageName", dic);
	}
	
	/**
	 * A missing key yields an empty list. A value that is not an array fails the cast, and so does
	 * an element that is not a dictionary.
	 */
	private ArrayList<HomeButton> getButtons(String key, NSDictionary dic, Global appState) {
		ArrayList<HomeButton> buttons = new ArrayList<HomeButton>();
		NSArray array = (NSArray) dic.objectForKey(key);
		if (array != null) {
			for (int i = 0; i < array.count(); i++) {
				// Buttons keep the order of the plist array.
				buttons.add(new HomeButton((NSDictionary) array.objectAtIndex(i), appState));
			}
		}
		return buttons;
	}
	
	public ArrayList<HomeButton> getTopMenu() {
		return topMenu;
	}
	
	public ArrayList<HomeButton> getMyEventMenu() {
		return myEventMenu;
	}
	
	public ArrayList<HomeButton> getMainMenu() {
		return mainMenu;
	}
	
	public String getBottomImageName() {
		return bottomImageName;
	}
}
