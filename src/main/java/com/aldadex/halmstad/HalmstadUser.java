package com.aldadex.halmstad;

import com.google.gson.GsonBuilder;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * The logged-in player, as HalmstadUserServlet answers it and as it is kept under "active_user".
 * Read and written with Gson (dates as yyyy-MM-dd), so the field names are the JSON names.
 */
public class HalmstadUser implements Serializable
{
	private int id;
	private Date born;
	private int weight;
	private int length;
	private String position;
	private boolean injuryLastSeason;
	private String injuryLastSeasonType;
	private boolean natTeam;
	private String natTeamType;
	
	public int getId()
	{
		return id;
	}
	
	/**
	 * Born is kept as a date; the form asks only for the year, so it becomes January 1st of it.
	 */
	public void setYearBorn(int year)
	{
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(year, Calendar.JANUARY, 1);
		born = cal.getTime();
	}
	
	public int getWeight()
	{
		return weight;
	}
	
	public void setWeight(int weight)
	{
		this.weight = weight;
	}
	
	public void setLength(int length)
	{
		this.length = length;
	}
	
	public void setPosition(String position)
	{
		this.position = position;
	}
	
	public void setInjuryLastSeason(boolean injuryLastSeason)
	{
		this.injuryLastSeason = injuryLastSeason;
	}
	
	public void setInjuryLastSeasonType(String injuryLastSeasonType)
	{
		this.injuryLastSeasonType = injuryLastSeasonType;
	}
	
	public void setNatTeam(boolean natTeam)
	{
		this.natTeam = natTeam;
	}
	
	public void setNatTeamType(String natTeamType)
	{
		this.natTeamType = natTeamType;
	}
	
	/**
	 * The user as the server takes it in update_information: the same JSON it answers at login.
	 */
	public String toJSON()
	{
		return new GsonBuilder().setDateFormat("yyyy-MM-dd").create().toJson(this);
	}
}
