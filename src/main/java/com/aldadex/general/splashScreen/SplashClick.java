package com.aldadex.general.splashScreen;

/**
 * A tappable area of a splash image (type, link and its place as parts of the screen).
 */
public class SplashClick {
	
	private String type;
	private String link;
	private float x;
	private float y;
	private float width;
	private float height;
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setLink(String link) {
		this.link = link;
	}
	
	public void setX(float x) {
		this.x = x;
	}
	
	public void setY(float y) {
		this.y = y;
	}
	
	public void setWidth(float width) {
		this.width = width;
	}
	
	public void setHeight(float height) {
		this.height = height;
	}
}
