/*
 * Sorts calendar days into ordinary (0), rest day (1) or adjusted working day (2), using vacation
 * data from DataMgr. Both the data and the lookup map built from it are fetched on the first
 * dayType call. After that they are kept in static fields and never rebuilt.
 */
package com.draralio.weather.calendar;

import com.draralio.weather.net.CalendarResponse;
import com.draralio.weather.net.DataMgr;
import com.draralio.weather.utils.Logger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class EventMgr {

    private static Logger logger = Logger.getLogger(EventMgr.class);
    
    private static CalendarResponse.Vacation[] vacationAry;
    private static Map<Integer, Integer> dayTypeMap;
    
    
    /**
     * Keys are year*10000 plus the date string read as a number, so dates must be in MMDD form:
     * year "2021" with "0101" gives 20210101. work_date entries are stored after rest_date ones,
     * so a day in both lists of one entry ends up as 2. Without data the map is left empty, not
     * null.
     */
    private static void initDayTypeMap() {
        dayTypeMap = new HashMap<>();
        if (vacationAry == null || vacationAry.length == 0) return;
        for (CalendarResponse.Vacation v : vacationAry) {
            if (v.year == null || v.year.length() == 0) continue;
            int y = 10000 * Integer.parseInt(v.year);
            CalendarResponse.Vacation_Data[] data = v.vacation_list;
            for (CalendarResponse.Vacation_Data d : data) {
                String[] sa = d.rest_date;
                if (sa != null) {
                    for (String s : sa) {
                        dayTypeMap.put(y + Integer.parseInt(s), 1); //非工作日
                    }
                }
                sa = d.work_date;
                if (sa != null) {
                    for (String s : sa) {
                        dayTypeMap.put(y + Integer.parseInt(s), 2); //调休上班
                    }
                }
            }
        }
    }
    
    /**
     * If DataMgr returns null, nothing is cached, the day counts as 0 and the fetch is tried again
     * on the next call. Days not in the map also give 0.
     */
    public static int dayType(ChineseCalendar cc) {
        int type = 0;
        if (vacationAry == null) {
            vacationAry = DataMgr.instance.getVacation();
        }
        if (vacationAry != null) {
            if (dayTypeMap == null) {
                initDayTypeMap();
            }
            // MONTH is zero-based, hence the +1: 5 March 2021 gives 2021*10000 + 3*100 + 5 =
            // 20210305.
            int ymd = cc.get(Calendar.YEAR) * 10000 + (cc.get(Calendar.MONTH) + 1) * 100 + cc.get(Calendar.DAY_OF_MONTH);
            Integer stored = dayTypeMap.get(ymd);
            if (stored != null) type = stored;
        }
        return type;
    }
    
}
