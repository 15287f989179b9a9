/*
 * Models one calendar event or task: it converts itself to ContentValues for storage, decides
 * whether a reminder is due, tests whether it falls on a given day, and orders items for display.
 * alarm checks the first occurrence, then for repeating items finds the current occurrence with
 * the two findRepeat helpers and hands timed ones to matchAlarm, which maps the time left onto the
 * notice bitmask through findAlarmIndex. compareTo chains three comparisons, each consulted only
 * on a tie.
 */
package com.draralio.weather.db;

import android.content.ContentValues;

import com.draralio.weather.calendar.AlarmInfo;
import com.draralio.weather.utils.LangUtil;
import com.draralio.weather.utils.Logger;

import java.util.Calendar;
import java.util.Locale;

public class EventInfo implements Comparable<EventInfo>{

	private Logger logger = Logger.getLogger(EventInfo.class);
	
	public long id;
	public String title;
	public int type;
	public int whole;//全天
	public long startdate;
	public long startdt;
	public long enddate;
	public long enddt;
	/**
	 * alarm and findAlarmIndex read notice as a bitmask where bit i enables the lead time
	 * AlarmTime[i]; 0 means no reminder.
	 */
	public int notice;//提醒
	public int repeat;//重复
	public String notes;
	public String address;
	
	public int important;
	public int done;
	
	/**
	 * matchAlarm subtracts this from an occurrence time to find which lead-time window the
	 * previous notification fell in; 0 disables that check.
	 */
	public long notifyTime;
	
	/**
	 * Keys match the field names; id is left out, so the row id is not part of this map.
	 */
	public ContentValues toContentValues()
	{
		ContentValues cv = new ContentValues();
		
		cv.put("title", title);
		cv.put("type", type);
		cv.put("whole", whole);
		cv.put("startdate", startdate);
		cv.put("startdt", startdt);
		cv.put("enddate", enddate);
		cv.put("enddt", enddt);
		cv.put("notice", notice);
		cv.put("repeat", repeat);
		cv.put("notes", notes);
		cv.put("address", address);
		cv.put("important", important);
		cv.put("done", done);
		cv.put("notifyTime", notifyTime);
		
		return cv;
	}
		
	/**
	 * Lead times in ms, ascending: 15 min, 30 min, 1 h, 2 h, 1 day, 2 days; findAlarmIndex relies
	 * on the ascending order and on index i matching bit i of notice.
	 */
	public static final long[] AlarmTime = {15 * 60 * 1000, 
		30 * 60 * 1000, 
		60 * 60 * 1000,
		2 * 60 * 60 * 1000, 
		24 * 60 * 60 * 1000, 
		2 * 24 * 60 * 60 * 1000};
	public static final long OneHour = 60 * 60 * 1000;
	public static final long OneDay = 24 * OneHour ;
	public static final long OneMinuts = 60 * 1000 ;
	
	/**
	 * Period per repeat code: 1 daily, 2 weekly, 3 every 28 days, 4 every 365 days; code 0 maps to
	 * 0, but alarm returns before any division by it.
	 */
	public static final long[] repeatDaysMS = {0, OneDay, 7*OneDay, 28*OneDay, 365*OneDay};
		
	/**
	 * Returns null when there is no reminder, the item is a task (type 1) or it is done.
	 */
	public AlarmInfo alarm(long nowTime)
	{
		AlarmInfo alarm = null;
		
		if(notice == 0 ||  type == 1 ||  done ==1 ) return alarm;
				
		// Timed items compare startdt, whole-day items startdate; a future timed item returns
		// matchAlarm's answer directly, even null, while a whole-day item more than a day away
		// falls through to the repeat logic.
		if((whole == 0 ? startdt : startdate) > nowTime){
		if (whole == 0)
		{
			long interval = startdt - nowTime;
			return matchAlarm(interval, 0);			
		}else{
			long d = startdate - nowTime;
			if(d < OneDay){
				return AlarmInfo.createAlarm(startdate, this);
			}
		}
		}
		
		if(repeat == 0)
		{
			return alarm;
		}
		
		long target = 0;
		{
				target = findRepeatStartDateTime(nowTime, startdt, repeatDaysMS[repeat]);//找到下一个重复周期的开始时间
				if (whole != 0)
				{
					// Steps back to the latest occurrence at or before now, then alarms only if
					// that occurrence began less than a day ago.
					target = findRepeatStartDate(nowTime, target, repeatDaysMS[repeat]);
					long d = nowTime - target;
					if(d < OneDay){
						return AlarmInfo.createAlarm(target, this);
					}
					return alarm;
				}
				else
				{
					long interval = target - nowTime;
					return matchAlarm(interval, target);
				}
			
		}
	}
	
	/**
	 * Only intervals up to two days qualify; without a repeat or a prior notification it alarms at
	 * repeatTime, or at startdt when repeatTime is 0, and for an already notified repeat it alarms
	 * only when now lies in a different lead-time window than the last notification, so each
	 * window fires once.
	 */
	private AlarmInfo matchAlarm(long interval, long repeatTime)
	{
		AlarmInfo alarm = null;
		if (interval <= AlarmTime[AlarmTime.length -1])
		{
			int thisIdx = findAlarmIndex(interval);
			if (thisIdx == -1) return alarm;
			
			if (repeatTime > 0 && notifyTime > 0)
			{
				int lastNotifyIdx = findAlarmIndex(repeatTime - notifyTime);//上一次提醒时的索引
				if (thisIdx != lastNotifyIdx)
				{
					alarm = AlarmInfo.createAlarm(repeatTime, this);
				}
			}
			else
			{
				alarm = AlarmInfo.createAlarm(repeatTime > 0 ? repeatTime : startdt, this);
			}
		}
		
		return alarm;
	}
	
	/**
	 * Returns the smallest enabled index whose lead time still exceeds interval, or -1. Example:
	 * notice 0b101 (15 min and 1 h), interval 20 min: i=2 gives 20 < 60 so 2; i=0 fails 20 < 15
	 * and breaks, returning 2; with 10 min it returns 0.
	 */
	private int findAlarmIndex(long interval)
	{
			int foundIdx = -1;
			int n = AlarmTime.length;
			for(int i = n - 1; i >= 0; i--)//从最长的提醒时间往下找
			{
				if ((this.notice & (1 << i)) <= 0) continue;//检查是否有提醒标志
				
				if (interval < AlarmTime[i])
				{
					foundIdx = i;
				}
				else
				{
					break;
				}
				
			}
			
			return foundIdx;
	}
	
	/**
	 * Older variant that uses notice as a direct index into AlarmTime instead of as a bitmask.
	 */
	@Deprecated
	public AlarmInfo alarm_bak(long nowTime)
	{
		AlarmInfo alarm = null;
		if(notice == 0 ||  type == 1 ||  done ==1) return alarm;
		
		long futuredate = nowTime + AlarmTime[notice];
		if(futuredate < startdate) return alarm;				

		if (whole == 0)
		{
			if(nowTime < startdt && startdt < futuredate){
				return AlarmInfo.createAlarm(startdt, this);
			}			
		}else{
			long d = nowTime - startdate;
			if(d < OneDay){
				return AlarmInfo.createAlarm(startdate, this);
			}
		}
		
		if(repeat == 0){
			return alarm;
		}
		
		long repeatTime = 0;
		{
			repeatTime = findRepeatStartDateTime(nowTime, startdt, repeatDaysMS[repeat]);
			if (whole == 0)
			{
				repeatTime = findRepeatStartDate(nowTime, repeatTime, repeatDaysMS[repeat]);
				long d = nowTime - repeatTime;
				if(d < OneDay){
					return AlarmInfo.createAlarm(repeatTime, this);
				}
			}
			else
			{
				if(nowTime <= repeatTime && repeatTime <= futuredate)				
				return AlarmInfo.createAlarm(repeatTime, this);
			}
		}
		
		return alarm;
	}
	
	/**
	 * Returns start + (k+1)*period with k = (now - start)/period, the first occurrence after now
	 * when now is at or past start. Example: start 0, daily, now 1.5 days: k = 1, result 2 days.
	 */
	private static long findRepeatStartDateTime(long nowTime, long startTime, long repeatDay)
	{
		long repeatTime = startTime;
		long dif = nowTime - startTime;
		long page = dif / repeatDay;
		repeatTime = startTime + (page + 1 ) * repeatDay;
		
		if (repeatTime < nowTime)
		{
			return findRepeatStartDateTime(nowTime, repeatTime, repeatDay);
		}
		
		return repeatTime;
	}
	
	/**
	 * Moves back one period at a time until the value is at or before nowTime.
	 */
	private static long findRepeatStartDate(long nowTime, long repeatTime, long repeatDay)
	{
		while(repeatTime > nowTime)
		{
			repeatTime -= repeatDay;
		}
		
		return repeatTime;
	}
	
	/**
	 * One Calendar shared by every call of match on every instance.
	 */
	private static Calendar matchUse = Calendar.getInstance(Locale.getDefault());
	/**
	 * The day is normalized through LangUtil.truncDate before comparing; any item matches inside
	 * [startdate, enddate), and outside it only a type 0 event with repeat 1 matches, on any day
	 * from startdate on, while repeat codes 2 to 4 never match.
	 */
	public boolean match(long curdate)
	{
		matchUse.setTimeInMillis(curdate);
		LangUtil.truncDate(matchUse);
		curdate = matchUse.getTimeInMillis();
		if(startdate > curdate) return false;
	
		boolean match = false;
		if(type == 0){
			if(startdate <= curdate && curdate < enddate)
			{
				return true;			
			}
			
			if(repeat == 0) return match;//不重复
		}else{
			if(startdate <= curdate && curdate < enddate)
			{
				return true;			
			}
			else
			{
				return false;
			}
		}
	
		switch(repeat)
		{
		case 1:
			match = curdate >= startdate;
			break;
		case 2:
		case 3:
		case 4:
			//其余重复周期不做匹配
			break;
			
		}

		return match;
	}
	
	@Override
	public int compareTo(EventInfo another) {
		int n = 0;
		if ((n = compareDone(another)) == 0)
		{
			if ((n = compareImportant(another)) == 0)
			{
				n = compareWholeAndDt(another);
			}
		}
		
		return n;
	}
	
	/**
	 * done decides only when both items have a non-zero type; undone (0) sorts before done.
	 */
	private int compareDone(EventInfo another)
	{
		if (this.type != 0 && another.type != 0 && this.done != another.done)
		{
			return this.done - another.done;//未完成的排在前面
		}
		else
		{
			return 0;
		}
	}
	
	private int compareImportant(EventInfo another)
	{
		if (this.important == another.important) return 0;
		
		return another.important - this.important;//important优先
	}
	
	/**
	 * Whole-day items (whole 1) sort before timed ones; Math.signum keeps the long difference from
	 * overflowing when narrowed to int.
	 */
	private int compareWholeAndDt(EventInfo another)
	{
		if (this.whole == another.whole)
		{
			return (int)Math.signum(this.startdt - another.startdt);//时间小的优先
		}
		else if(this.whole == 1)
		{
			return -1;
		}
		else
		{
			return 1;
		}
	}
	
	
}
