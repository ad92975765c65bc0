package com.aldadex.halmstad.surveys.scrollView;

import java.util.TreeMap;

/**
 * One week's answers of one form (RestQ or GHQ12), sent to HalmstadFormReceive as Gson JSON:
 * {"userId":..,"year":..,"week":..,"answers":{"1":3,...}}, the answers by question number.
 */
public class HalmstadFormAnswer
{
	private int userId;
	private int year;
	private int week;
	private TreeMap<Integer, Integer> answers = new TreeMap<Integer, Integer>();
	
	public void setUserId(int userId)
	{
		this.userId = userId;
	}
	
	public void setYear(int year)
	{
		this.year = year;
	}
	
	public void setWeek(int week)
	{
		this.week = week;
	}
	
	public void addAnswer(int questionNumber, int answer)
	{
		answers.put(questionNumber, answer);
	}
}
