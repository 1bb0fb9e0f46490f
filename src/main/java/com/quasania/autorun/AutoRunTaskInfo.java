/*
 * Wraps a TmaxTaskBaseInfo and forwards each schedule field to it, such as day, week, month, year,
 * hour, minute, day type, names and the enable switch. It also decides, in checkAutoRunTime,
 * whether the task is due at the current minute. checkAutoRunTime reads the clock once, picks a
 * check by the day-type code, and that check compares the current calendar fields with the stored
 * ones. The wrapped object's already-run flag is shared state: a check clears it when the time
 * does not match and sets it on the first matching call, so repeated calls within one minute
 * report true once. Callers must poll at least once per minute or a due minute passes unseen.
 */
package com.quasania.autorun;

import com.maxcontrol.maxtaskmanager.TmaxTaskBaseInfo;
import com.calvevio.taskmanager.MaxTaskBaseInfoFace;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 
 * AutoRunTaskInfo
 * 自动任务信息类
 * 
 * 该类定义每个自动任务的执行时间，要执行哪一种自动任务处理
 */
public class AutoRunTaskInfo implements MaxTaskBaseInfoFace{
	/**
	 * Holds all of the task's state; every accessor and check dereferences it, so a null passed to
	 * the constructor fails with a NullPointerException on first use.
	 */
	protected TmaxTaskBaseInfo taskInfo=null;

	/**
	 * 
	 * @throws Exception
	 * <strong> 任务信息不能构造</strong>
	 */
	public AutoRunTaskInfo()throws Exception{
		// Always throws, so an instance can only exist around an existing TmaxTaskBaseInfo.
		throw new Exception("can not create taskInfo");
	}
	
	/**
	 * Keeps the reference as given, so setter calls here change the same object any other holder
	 * of it uses.
	 */
	public AutoRunTaskInfo(TmaxTaskBaseInfo taskInfo) {
		super();
		this.taskInfo = taskInfo;
	}
	public int getDay() {
		return taskInfo.getDay();
	}

	public void setDay(int day) {
		taskInfo.setDay(day);
	}

	public int getDayType() {
		return taskInfo.getDayType();
	}

	public void setDayType(int dayType) {
		taskInfo.setDayType(dayType);
	}

	public String getDisplayName() {
		return taskInfo.getDisplayName();
	}

	public void setDisplayName(String displayName) {
		taskInfo.setDisplayName(displayName);
	}

	public String getDescription() {
		return taskInfo.getDescription();
	}

	public void setDescription(String description) {
		taskInfo.setDescription(description);
	}

	public int getHour() {
		return taskInfo.getHour();
	}

	public void setHour(int hour) {
		taskInfo.setHour(hour);
	}

	public int getMinute() {
		return taskInfo.getMinute();
	}

	public void setMinute(int minute) {
		taskInfo.setMinute(minute);
	}

	public Calendar getModifyTime() {
		return taskInfo.getModifyTime();
	}

	public void setModifyTime(Calendar modifyTime) {
		taskInfo.setModifyTime(modifyTime);
	}

	public int getMonth() {
		return taskInfo.getMonth();
	}

	public void setMonth(int month) {
		taskInfo.setMonth(month);
	}

	public String getTaskID() {
		return taskInfo.getTaskID();
	}

	public void setTaskID(String taskID) {
		taskInfo.setTaskID(taskID);
	}

	public int getWeek() {
		return taskInfo.getWeek();
	}

	public void setWeek(int week) {
		taskInfo.setWeek(week);
	}

	public int getYear() {
		return taskInfo.getYear();
	}

	public void setYear(int year) {
		taskInfo.setYear(year);
	}

	public void setEnable(boolean enable) {
		taskInfo.setEnable(enable);
	}

	public boolean getEnable() {
		return taskInfo.getEnable();
	}
	
	/**
	 * Codes 0 to 5 select monthly, weekly, daily, hourly, last-day-of-month and specific-date
	 * checks; any other code returns false without touching the already-run flag.
	 */
	protected boolean checkAutoRunTime(){
		Date today=new Date();
		// The calendar uses the default time zone, so every check compares against local
		// wall-clock time.
		GregorianCalendar todayGC=new GregorianCalendar();
        todayGC.setTime(today);
        int dayType=getDayType();
        //如果任务设定为月任务
        if (dayType==0){
           return checkMonthlyRun(todayGC);
        //周任务   
        }else if (dayType==1){
           return checkWeeklyRun(todayGC);
        //日任务   
        }else if (dayType==2){
           return checkDailyRun(todayGC);
        //小时任务 
        }else if (dayType==3){
           return checkHourlyRun(todayGC);
        //每月最后一天   
        }else if (dayType==4){
           return checkLastDayOfMonthRun(todayGC);     
        //指定日期    
        }else if(dayType==5){
           return checkSpecificDateRun(todayGC);
        }
        return false;
	}
	
	/**
	 * With day 15 at 09:30, the first call at 09:30 on the 15th returns true and sets the flag, a
	 * second call in that minute returns false, and a call at 09:31 clears the flag again. A
	 * disabled task never sets the flag, so it returns false.
	 */
	private boolean checkMonthlyRun(GregorianCalendar todayGC){
        int today =todayGC.get(GregorianCalendar.DAY_OF_MONTH);//今日号
        int todayHour = todayGC.get(GregorianCalendar.HOUR_OF_DAY);//今日小时
        int todayMin = todayGC.get(GregorianCalendar.MINUTE);//今日的分
        int assignDay =getDay();//任务设定的号(日期)
        int assignMin = getMinute();//任务设定的分
        int assignHour = getHour();//任务设定的小时
        boolean isAutoTime = false;
        // The flag is cleared before the due test so that a run in an earlier matching period does
        // not block this one; in a matching minute nothing clears it.
        if(today != assignDay){
            taskInfo.setAlreadyRun( false);  //设定未执行
        }else{
            if(todayHour != assignHour)
                taskInfo.setAlreadyRun( false);
            else if(todayMin != assignMin)
                taskInfo.setAlreadyRun( false);
        }

        //判断时间是否在设定的时间
        if(today == assignDay && todayHour == assignHour  && todayMin == assignMin && taskInfo.getAlreadyRun() != true && taskInfo.getEnable() == true){
            isAutoTime = true;
            taskInfo.setAlreadyRun( true);
        }
        return isAutoTime;
    }
	private boolean checkWeeklyRun(GregorianCalendar todayGC){
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the stored week value must use
        // the same numbering to ever match.
        int todayWeekDay = todayGC.get(GregorianCalendar.DAY_OF_WEEK);//今日周几
        int todayHour = todayGC.get(GregorianCalendar.HOUR_OF_DAY);//今日小时
        int todayMin = todayGC.get(GregorianCalendar.MINUTE);//今日的分
        int assignWeekDay =getWeek();//任务设定的周几(日期)
        int assignMin = getMinute();//任务设定的分
        int assignHour = getHour();//任务设定的小时
        boolean isAutoTime = false;
        if(todayWeekDay != assignWeekDay){
            taskInfo.setAlreadyRun( false);  //设定未执行
        }else{
            if(todayHour != assignHour)
                taskInfo.setAlreadyRun( false);
            else if(todayMin != assignMin)
                taskInfo.setAlreadyRun( false);
        }

        //判断时间是否在设定的时间
        if(todayWeekDay==assignWeekDay && todayHour == assignHour  && todayMin == assignMin && taskInfo.getAlreadyRun() != true && taskInfo.getEnable() == true){
            isAutoTime = true;

            taskInfo.setAlreadyRun( true);
        }
        return isAutoTime;
    }
	private boolean checkDailyRun(GregorianCalendar todayGC){
        int todayHour = todayGC.get(GregorianCalendar.HOUR_OF_DAY);
        int todayMin = todayGC.get(GregorianCalendar.MINUTE);
        int assignMin = getMinute();
        int assignHour = getHour();
        boolean isAutoTime = false;
        // Only hour and minute are compared, so a task set to 23:05 is due once each day at that
        // minute.
        if(todayHour != assignHour)
            taskInfo.setAlreadyRun( false);
        else if(todayMin != assignMin)
            taskInfo.setAlreadyRun( false);
        if(todayHour == assignHour  && todayMin == assignMin && taskInfo.getAlreadyRun()!= true && taskInfo.getEnable() == true){
            isAutoTime = true;
            taskInfo.setAlreadyRun( true);
        }
        return isAutoTime;
    }
	/**
	 * Only the minute is compared; a minute of 0 makes the task due at the start of every hour.
	 */
	private boolean checkHourlyRun(GregorianCalendar todayGC){
        int todayMin = todayGC.get(GregorianCalendar.MINUTE);
        int assignMin = getMinute();
        boolean isAutoTime = false;
        if(todayMin != assignMin)
            taskInfo.setAlreadyRun( false);
        if(todayMin == assignMin && taskInfo.getAlreadyRun() != true&& taskInfo.getEnable() == true){
            isAutoTime = true;
            taskInfo.setAlreadyRun( true);
        }
        return isAutoTime;
    }
	private boolean checkLastDayOfMonthRun(GregorianCalendar todayGC){
        Date reportDate;
        // A calendar of its own, so todayGC keeps the current time for the check below.
        GregorianCalendar lastDayGC=new GregorianCalendar();
        int todayMonth;
        int todayYear;
        todayMonth=todayGC.get(GregorianCalendar.MONTH);
        todayYear=todayGC.get(GregorianCalendar.YEAR);
        // MONTH is zero-based, so adding 2 gives the next month's number: March 2024 gives
        // "4/01/2024", and December gives month 13, which the lenient parse reads as January.
        String firstOfNextMonth = (todayMonth + 2) + "/01/" + todayYear;
        //定义日期格式
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        try {
            // A parse failure returns false before checkDailyRun is reached, so the flag keeps
            // whatever value it had.
            reportDate = sdf.parse(firstOfNextMonth);
            lastDayGC.setTime(reportDate);
            // For February 2024 the string is 03/01/2024, and stepping back one day gives day 29.
            lastDayGC.add(GregorianCalendar.DATE, -1);
        }
        catch (Exception ex) {
          return false;
        }
        // lastDayGC is now this month's last day; the daily check runs every day so that its
        // flag is cleared, and the task is due only on that day.
        return checkDailyRun(todayGC) && todayGC.get(GregorianCalendar.DAY_OF_MONTH)==lastDayGC.get(GregorianCalendar.DAY_OF_MONTH);
    }
	private boolean checkSpecificDateRun(GregorianCalendar todayGC){
        int todayYear = todayGC.get(GregorianCalendar.YEAR);//今日年
        // MONTH is zero-based, so adding 1 gives 1 to 12, which is the range the stored month must
        // use.
        int todayMonth = todayGC.get(GregorianCalendar.MONTH)+1;//今日月
        int todayDay = todayGC.get(GregorianCalendar.DAY_OF_MONTH);//今日号
        int todayHour = todayGC.get(GregorianCalendar.HOUR_OF_DAY);//今日小时
        int todayMin = todayGC.get(GregorianCalendar.MINUTE);//今日的分
        int assignYear =getYear();//任务设定的年
        int assignMonth =getMonth();//任务设定的月
        int assignDay =getDay();//任务设定的号(日期)
        int assignMin = getMinute();//任务设定的分
        int assignHour = getHour();//任务设定的小时
        boolean isAutoTime = false;

        // The chain clears the flag at the first field that differs, which has the same effect as
        // clearing it when any field differs. Because the year is compared too, this task is due
        // in a single minute only.
        if(todayYear != assignYear){
            taskInfo.setAlreadyRun( false);//设定未执行
        }else if(todayMonth != assignMonth ){
                taskInfo.setAlreadyRun( false); //设定未执行
        }else if(todayDay != assignDay){
            taskInfo.setAlreadyRun( false);  //设定未执行
        }else if(todayHour != assignHour){
            taskInfo.setAlreadyRun( false);
        }else if(todayMin != assignMin){
                taskInfo.setAlreadyRun( false);
        }

        //判断时间是否在设定的时间
        if(todayYear==assignYear && todayMonth == assignMonth && todayDay == assignDay && todayHour == assignHour  && todayMin == assignMin && taskInfo.getAlreadyRun() != true&& taskInfo.getEnable() == true){
            // The flag set next stops further calls in the same minute from reporting the task due
            // again.
            isAutoTime = true;//该任务需要执行
            taskInfo.setAlreadyRun( true);
        }
        return isAutoTime;
    }
	
}
