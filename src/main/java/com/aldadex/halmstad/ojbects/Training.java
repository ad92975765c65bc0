/*
 * Holds one training session: its duration, distance, text fields, training type, seven injury
 * classifications, date, stress and freshness scores, and an uploaded flag. Each new instance
 * takes a time-based id and the logged-in user's id as it is built, so HalmstadGlobal must already
 * have a logged-in user. Identity rests on the id alone, through equals and hashCode. toJSON
 * flattens the record for sending: the injury enums go out as their numeric ids and the date as
 * "yyyy-MM-dd HH:mm" text.
 */
package com.aldadex.halmstad.ojbects;

import com.aldadex.halmstad.global.HalmstadGlobal;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Training implements Serializable
{
	/**
	 * The id is the creation time in milliseconds, so two instances built in the same millisecond
	 * get the same id and are equal under equals.
	 */
	private long id = System.currentTimeMillis();
	/**
	 * This runs on every construction and reads the user who is logged in at that moment.
	 */
	private int userId = HalmstadGlobal.getLoggedInUser().getId();
	/**
	 * The accessors getDuration and setDuration work in seconds, although their names leave out
	 * the unit.
	 */
	private int durationInSeconds = 0;
	/**
	 * The accessors getDistance and setDistance work in kilometres.
	 */
	private double distanceInKm = 0;
	private String title = "";
	private String place = "";
	private String note = "";
	
	/**
	 * Gson maps this field to and from the key "type".
	 */
	@SerializedName("type")
	private TrainingType training = null;

	/**
	 * Each injury field starts at its not-defined constant, because toJSON calls getId() on all of
	 * them; a setter given null would make toJSON throw.
	 */
	private InjuryTypeBodyPart injuryBodyPart = InjuryTypeBodyPart.FHInjuryBodyPartNotDefined;
	private InjuryTypeCause injuryCause = InjuryTypeCause.FHInjuryCauseTypeNotDefined;
	private InjuryTypeContact injuryContact = InjuryTypeContact.FHInjuryContactTypeNotDefined;
	private InjuryTypeMechanism injuryMechanism = InjuryTypeMechanism.FHInjuryMechanismTypeNotDefined;
	private InjuryTypeReInjury injuryReInjury = InjuryTypeReInjury.FHInjuryReInjuryTypeNotDefined;
	private InjuryTypeSide injurySide = InjuryTypeSide.FHInjurySideTypeNotDefined;
	private InjuryTypeTypeNew injuryTypeNew = InjuryTypeTypeNew.FHInjuryTypeNewNotDefined;
	private boolean absentDueToInjury = false;
	/**
	 * Stays null until setDate is called, and toJSON passes it straight to
	 * SimpleDateFormat.format, so a date must be set first.
	 */
	private java.util.Date date = null;
	
	/**
	 * Both scores default to 0 and are exported as plain ints.
	 */
	private int stressed;
	private int freshness;
	
	private boolean uploaded;
	
	public long getId() 
	{
		return id;
	}

	public void setId(long id) 
	{
		this.id = id;
	}

	public int getUserId() 
	{
		return userId;
	}

	public void setUserId(int userId) 
	{
		this.userId = userId;
	}

	public int getDuration() 
	{
		return durationInSeconds;
	}
	
	public void setDuration(int duration) 
	{
		this.durationInSeconds = duration;
	}
	
	public double getDistance() 
	{
		return distanceInKm;
	}
	
	public void setDistance(double distance) 
	{
		this.distanceInKm = distance;
	}
	
	public String getTitle() 
	{
		return title;
	}
	
	public void setTitle(String title) 
	{
		this.title = title;
	}

	public String getPlace() 
	{
		return place;
	}

	public void setPlace(String place) 
	{
		this.place = place;
	}

	public String getNote() 
	{
		return note;
	}

	public void setNote(String note) 
	{
		this.note = note;
	}

	public TrainingType getTraining() {
		return training;
	}

	public void setTraining(TrainingType training) {
		this.training = training;
	}

	public InjuryTypeBodyPart getInjuryBodyPart() 
	{
		return injuryBodyPart;
	}

	public void setInjuryBodyPart(InjuryTypeBodyPart injuryBodyPart) 
	{
		this.injuryBodyPart = injuryBodyPart;
	}

	public InjuryTypeCause getInjuryCause() 
	{
		return injuryCause;
	}

	public void setInjuryCause(InjuryTypeCause injuryCause) 
	{
		this.injuryCause = injuryCause;
	}

	public InjuryTypeContact getInjuryContact() 
	{
		return injuryContact;
	}

	public void setInjuryContact(InjuryTypeContact injuryContact) 
	{
		this.injuryContact = injuryContact;
	}

	public InjuryTypeMechanism getInjuryMechanism() 
	{
		return injuryMechanism;
	}

	public void setInjuryMechanism(InjuryTypeMechanism injuryMechanism) 
	{
		this.injuryMechanism = injuryMechanism;
	}

	public InjuryTypeReInjury getInjuryReInjury() 
	{
		return injuryReInjury;
	}

	public void setInjuryReInjury(InjuryTypeReInjury injuryReInjury) 
	{
		this.injuryReInjury = injuryReInjury;
	}

	public InjuryTypeSide getInjurySide() 
	{
		return injurySide;
	}

	public void setInjurySide(InjuryTypeSide injurySide) 
	{
		this.injurySide = injurySide;
	}

	public InjuryTypeTypeNew getInjuryTypeNew() 
	{
		return injuryTypeNew;
	}

	public void setInjuryTypeNew(InjuryTypeTypeNew injuryTypeNew) 
	{
		this.injuryTypeNew = injuryTypeNew;
	}

	public boolean isAbsent() 
	{
		return absentDueToInjury;
	}

	public void setAbsent(boolean absent) 
	{
		this.absentDueToInjury = absent;
	}

	public Date getDate() 
	{
		return date;
	}

	public void setDate(Date date) 
	{
		this.date = date;
	}
	
	public boolean isUploaded() {
		return uploaded;
	}

	public void setUploaded(boolean uploaded) {
		this.uploaded = uploaded;
	}

	public int getFreshness() {
		return freshness;
	}

	public void setFreshness(int freshness) 
	{
		this.freshness = freshness;
	}

	public int getStressed() {
		return stressed;
	}

	public void setStressed(int stressed) 
	{
		this.stressed = stressed;
	}
	
	/**
	 * Compares only the ids, so two copies of the same session with different edits still count as
	 * equal.
	 */
	@Override
	public boolean equals(Object another)
	{
		boolean result = false;
		
		if (another instanceof Training)
		{
			Training training = (Training) another;
			if (this.id == training.id) result = true;
		}
		
		return result;
	}

	/**
	 * From the id alone, as equals() is.
	 */
	@Override
	public int hashCode()
	{
		// Folds the high 32 bits onto the low ones: for id 0x100000002, id>>>32 is 1, the XOR is
		// 0x100000003, and the int cast keeps 3.
		return (int) (id ^ (id >>> 32));
	}

	/**
	 * When a JSONException is thrown, the object is returned with only the keys put before the
	 * failure, for example if put rejects a NaN or infinite distance.
	 */
	public JSONObject toJSON()
	{
		JSONObject json = new JSONObject();
		
		try 
		{
			json.put("id", this.id);
			json.put("userId", this.userId);
			json.put("durationInSeconds", this.durationInSeconds);
			json.put("stressed", this.stressed);
			json.put("freshness", this.freshness);
			// Enums are written as their ids, so a dislocation is sent as 315.
			json.put("injuryBodyPart", this.injuryBodyPart.getId());
			
			json.put("injurySide", this.injurySide.getId());
			json.put("injuryTypeNew", this.injuryTypeNew.getId());
			json.put("injuryReInjury", this.injuryReInjury.getId());
			json.put("injuryCause", this.injuryCause.getId());
			json.put("injuryContact", this.injuryContact.getId());
			json.put("injuryMechanism", this.injuryMechanism.getId());
			
			json.put("title", this.title);
			json.put("type", "");
			json.put("place", this.place);
			json.put("note", this.note);
			
			json.put("distanceInKm", this.distanceInKm);
			
			// A new formatter is built on each call and uses the default time zone; seconds are
			// dropped, so 14:05:37 becomes "14:05".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	    	String dateStr = sdf.format(this.date);
	    	json.put("date", dateStr);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}

		return json;
	}
}
