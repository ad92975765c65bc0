package com.aldadex.halmstad.ojbects;

import com.aldadex.general.objects.PlistObject;
import com.dd.plist.NSDictionary;

import java.util.Date;

/**
 * One survey week of form_objects.plist: its id, title, the dates it is open between, and its
 * year and week number. The plist keys are named after the fields (id, title, startDate,
 * endDate, year, week).
 */
public class FormWeek extends PlistObject
{
	private String id;
	private String title;
	private Date startDate;
	private Date endDate;
	private int year;
	private int week;
	
	public FormWeek(NSDictionary dic)
	{
		id = getStringFromDic("id", dic);
		title = getStringFromDic("title", dic);
		startDate = getDateFromDic("startDate", dic);
		endDate = getDateFromDic("endDate", dic);
		year = getIntegerFromDic("year", dic);
		week = getIntegerFromDic("week", dic);
	}
	
	public String getId()
	{
		return id;
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public Date getStartDate()
	{
		return startDate;
	}
	
	public Date getEndDate()
	{
		return endDate;
	}
	
	public int getYear()
	{
		return year;
	}
	
	public int getWeek()
	{
		return week;
	}
}
