/*
 * Holds one day of a member's weekly calorie plan, with the goal and burned calories kept as text
 * and parsed when read. setCheckIsFinishTodayGoal moves is_achieve_goals through three values: 0
 * not yet checked, 1 checked but not reached, and 2 reached.
 */
package com.belnezo.spoz.data;

import java.io.Serializable;
import java.util.Locale;

public class WeeklyInDayCaloriesData implements Serializable{
	private int member_id = 0;
	private long timestamps = 0;
	private int weeks = 0;
	private String day_of_week = "0";
	private String goal_cal = "120";
	private String execute_cal = "110";
	private int is_achieve_goals = 0;


	public WeeklyInDayCaloriesData(){
	}
	
	public int getGoal_calInt(){
		// Integer.valueOf throws on decimal text such as 120.5.
		return Integer.valueOf(goal_cal);
	}
	
	public String getExecute_cal(){
		return String.format(Locale.getDefault(), "%.1f", getExecute_cal_float());
	}
	
	public float getExecute_cal_float(){
		return Float.valueOf(execute_cal);
	}

	public String getStillNeedBurnCal(){
		// Goal minus burned, so the result turns negative once the goal is passed. 120 and 110
		// give 10.0, while 120 and 150 give -30.0.
		float fullCal = Float.valueOf(goal_cal) - Float.valueOf(execute_cal);
		return String.format(Locale.getDefault(), "%.1f", fullCal);
	}

	/**
	 * Once the state reaches 2 it stays there. Later calls only promote 0 to 1, and set 2 when the
	 * burned total is at least the goal.
	 */
	public void setCheckIsFinishTodayGoal(){
		// 如果今天沒有複寫過，設定為今天我沒完成
		if(is_achieve_goals == 0)
			is_achieve_goals = 1;

		// 如果目前運動量 >= 目標運動量，完成了
		if(Float.valueOf(execute_cal) >=  Float.valueOf(goal_cal))
			is_achieve_goals = 2;
	}
	
	public String getDay_of_week() {
		return day_of_week;
	}

	public String getGoal_cal() {
		return goal_cal;
	}

	public int getIs_achieve_goals() {
		return is_achieve_goals;
	}

	public int getMember_id() {
		return member_id;
	}

	public long getTimestamps() {
		return timestamps;
	}

	public int getWeeks() {
		return weeks;
	}

	public void setDay_of_week(String day_of_week) {
		this.day_of_week = day_of_week;
	}

	public void setExecute_cal(String execute_cal) {
		this.execute_cal = execute_cal;
	}

	public void setGoal_cal(String goal_cal) {
		this.goal_cal = goal_cal;
	}

	public void setIs_achieve_goals(int is_achieve_goals) {
		this.is_achieve_goals = is_achieve_goals;
	}

	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public void setTimestamps(long timestamps) {
		this.timestamps = timestamps;
	}

	public void setWeeks(int weeks) {
		this.weeks = weeks;
	}
	
}
