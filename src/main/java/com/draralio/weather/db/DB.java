/*
 * Static access to two SQLite files copied from the app assets: calendar.db for the almanac and
 * city lookups, and event.db for user events. init must run before any other method, since both
 * handles start null. Event rows are cached in a map keyed by id. Each write sets a dirty flag,
 * and the next read reloads the whole table. Each query closes its cursor before returning.
 */
package com.draralio.weather.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draralio.weather.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DB {
    
    private static Logger logger = Logger.getLogger(DB.class);
    
    private static final String CalendarDBName = "calendar.db";
    private static final String EventDBName = "event.db";
    
    private static final String EventTableName = "event";
    
    private static SQLiteDatabase calDb;
    private static SQLiteDatabase eventDb;
    
    private static boolean needUpdateCacheEventInfo = false;
    private static boolean eventTableEmpty = false;
    private static Map<Long, EventInfo> cachedEventInfo;
    
    /**
     * Marks the cache dirty even if the insert fails; insert returns -1 on error, and on success
     * the new row id is copied into ei.
     */
    public static boolean saveEventInfo(EventInfo ei) {
        needUpdateCacheEventInfo = true;
        long id = eventDb.insert(EventTableName, null, ei.toContentValues());
        boolean ok = (id > -1);
        if (ok) {
            ei.id = id;
        }
        return ok;
    }
    
    /**
     * Matches the row by ei.id; true only if at least one row changed.
     */
    public static boolean updateEventInfo(EventInfo ei) {
        needUpdateCacheEventInfo = true;
        return eventDb.update(EventTableName, ei.toContentValues(), "id=?", new String[] { String.valueOf(ei.id) }) > 0;
    }
    
    public static boolean deleteEvent(long id) {
        needUpdateCacheEventInfo = true;
        return eventDb.delete(EventTableName, "id=?", new String[] { String.valueOf(id) }) > 0;
    }
    
    /**
     * Returns a new list over the cached objects, in no set order; changing the list leaves the
     * cache alone, but the EventInfo objects are shared.
     */
    public static List<EventInfo> getAllEventInfo() {
        preparedCache();
        return cachedEventInfo == null ? Collections.<EventInfo>emptyList() : new ArrayList<>(cachedEventInfo.values());
    }
    
    
    public static EventInfo getEventInfo(long id) {
        preparedCache();
        return cachedEventInfo == null ? null : cachedEventInfo.get(id);
    }
    
    /**
     * A dirty flag forces a reload. A null map with eventTableEmpty set means the table is known
     * to be empty, so reads skip the query until a write sets the flag again.
     */
    private static void preparedCache() {
        if (needUpdateCacheEventInfo) {
            cachedEventInfo = loadAllEventInfo();
            needUpdateCacheEventInfo = false;
        }
        if (cachedEventInfo == null && !eventTableEmpty) {
            cachedEventInfo = loadAllEventInfo();
        }
    }
    
    /**
     * Returns null, not an empty map, for an empty table and sets eventTableEmpty. Column indexes
     * are looked up once by name before the loop. If two rows share an id, the later one stays in
     * the map.
     */
    private static Map<Long, EventInfo> loadAllEventInfo() {
        String sql = "select * from " + EventTableName;
        Cursor cur = eventDb.rawQuery(sql, null);
        Map<Long, EventInfo> map = null;
        int n = cur.getCount();
        if (n <= 0) {
            eventTableEmpty = true;
            logger.info("event table is empty");
            cur.close();
        } else {
            logger.info("event table count %s", n);
            int id = cur.getColumnIndex("id");
            int title = cur.getColumnIndex("title");
            int type = cur.getColumnIndex("type");
            int whole = cur.getColumnIndex("whole");
            int startdate = cur.getColumnIndex("startdate");
            int startdt = cur.getColumnIndex("startdt");
            int enddate = cur.getColumnIndex("enddate");
            int enddt = cur.getColumnIndex("enddt");
            int notice = cur.getColumnIndex("notice");
            int repeat = cur.getColumnIndex("repeat");
            int notes = cur.getColumnIndex("notes");
            int address = cur.getColumnIndex("address");
            int important = cur.getColumnIndex("important");
            int done = cur.getColumnIndex("done");
            int notifyTime = cur.getColumnIndex("notifyTime");
            cur.moveToFirst();
            map = new HashMap<>();
            while (!cur.isAfterLast()) {
                EventInfo ei = new EventInfo();
                ei.id = cur.getLong(id);
                ei.title =  cur.getString(title);
                ei.type = cur.getInt(type);
                ei.whole = cur.getInt(whole);
                ei.startdate = cur.getLong(startdate);
                ei.startdt = cur.getLong(startdt);
                ei.enddate = cur.getLong(enddate);
                ei.enddt = cur.getLong(enddt);
                ei.notice = cur.getInt(notice);
                ei.repeat = cur.getInt(repeat);
                ei.notes = cur.getString(notes);
                ei.address = cur.getString(address);
                ei.important = cur.getInt(important);
                ei.done = cur.getInt(done);
                ei.notifyTime = cur.getLong(notifyTime);
                map.put(ei.id, ei);
                cur.moveToNext();
            }
            cur.close();
        }
        return map;
    }
    
    /**
     * Matches the date string exactly and reads only the first row; null when none. Columns yi and
     * ji fill should and avoid.
     */
    public static AlmanacInfo findAlmanacInfo(String date) {
        String sql = "select * from almanac where [date]=?";
        Cursor cur = calDb.rawQuery(sql, new String[]{ date });
        int c = cur.getCount();
        AlmanacInfo ai = null;
        if (c <= 0) {
            cur.close();
        } else {
            cur.moveToFirst();
            ai = new AlmanacInfo();
            ai.date = date;
            ai.should = cur.getString(cur.getColumnIndex("yi"));
            ai.avoid = cur.getString(cur.getColumnIndex("ji"));
            ai.chong = cur.getString(cur.getColumnIndex("chong"));
            ai.sha = cur.getString(cur.getColumnIndex("sha"));
            ai.taishen = cur.getString(cur.getColumnIndex("taishen"));
            ai.wuxing = cur.getString(cur.getColumnIndex("wuxing"));
            ai.xi = cur.getLong(cur.getColumnIndex("xi"));
            ai.cai = cur.getLong(cur.getColumnIndex("cai"));
            ai.jixiong = cur.getInt(cur.getColumnIndex("jixiong"));
            cur.close();
        }
        return ai;
    }
    
    /**
     * Drops one trailing 市 from province and city and one trailing 区 from the district. It then
     * looks up levels 1, 2 and 3 in turn, each using the previous level's city_id as parent_id;
     * the province uses parent 0. The deepest code found is returned. For example, if the district
     * has no match, the city's code is returned; if the province has no match, null.
     */
    public static String findCityCode(String province, String city, String dist) { //从calendar.db中查询三级的city code
        if (province.endsWith("市")) {
            province = province.substring(0, province.length() - 1);
        }
        if (city.endsWith("市")) {
            city = city.substring(0, city.length() - 1);
        }
        if (dist.endsWith("区")) {
            dist = dist.substring(0, dist.length() - 1);
        }
        
        String code = null;
        
        String[] info;
        info = queryCityInfo(province, "0", "1");
        if (info != null) {
            code = info[1];
            info = queryCityInfo(city, info[0], "2");
            if (info != null) {
                code = info[1];
                info = queryCityInfo(dist, info[0], "3");
                if (info != null) {
                    code = info[1];
                }
            }
        }
        
        return code;
    }
    
    /**
     * 
     * @param args  name,p_id,level
     * @return  city_id,city_code
     */
    private static String[] queryCityInfo(String...args) {
        // Arguments must come as name, parent_id, level to match the placeholders; if several rows
        // match, only the first is used.
        String[] ss = null;
        String sql = "select city_id,city_code from city where city_name=? and parent_id=? and clevel=?";
        Cursor cur = calDb.rawQuery(sql, args);
        int c = cur.getCount();
        if (c <= 0) {
            cur.close();
        } else {
            cur.moveToFirst();
            ss = new String[] { cur.getString(cur.getColumnIndex("city_id")), cur.getString(cur.getColumnIndex("city_code")) };
            cur.close();
        }
        return ss;
    }
    
    /**
     * Prefix match on name, pinyin or first_py, leaving out rows with a null name or code. With no
     * match it returns Collections.emptyList(), which cannot be added to; with n > 0 the do-while
     * reads each row once.
     */
    public static List<String[]> queryCity(String text) {
        String sql = "select city_name,city_code from city where (city_name like ? or pinyin like ? or first_py like ?) and city_name is not null and city_code is not null";
        Cursor cur = calDb.rawQuery(sql, new String[] { text + "%", text + "%", text + "%" });
        int n = cur.getCount();
        List<String[]> list;
        if (n <= 0) {
            cur.close();
            list = Collections.emptyList();
        } else {
            list = new ArrayList<String[]>(n);
            cur.moveToFirst();
            int name = cur.getColumnIndex("city_name");
            int code = cur.getColumnIndex("city_code");
            String[] sa;
            do {
                sa = new String[] { cur.getString(name), cur.getString(code) };
                list.add(sa);
                cur.moveToNext();
            } while (!cur.isAfterLast());
            cur.close();
        }
        return list;
    }
    
    /**
     * Returns the name from the first row with this code, or null.
     */
    public static String queryCityName(String code) { //city_code
        String s = null;
        String sql = "select city_name from city where city_code=?";
        Cursor cur = calDb.rawQuery(sql, new String[] { code });
        if (cur.getCount() <= 0) {
            cur.close();
        } else {
            cur.moveToFirst();
            s = cur.getString(cur.getColumnIndex("city_name"));
            cur.close();
        }
        return s;
    }
    
    /**
     * An exception is only logged; any handle not yet assigned stays null.
     */
    public static void init(Context context) {
        try {
            calDb = SQLiteDatabase.openOrCreateDatabase(copyDbFile(context, CalendarDBName), null);
            eventDb = SQLiteDatabase.openOrCreateDatabase(copyDbFile(context, EventDBName), null);
            logger.info("初始数据库完毕");
        } catch (Exception e) {
            logger.error("初始化数据库异常", e);
        }
    }
    
    /**
     * Copies the bundled asset into the app's files dir only when no file exists there. An
     * existing copy is kept as is, so later changes to the asset do not reach it. The copy is
     * written beside it first, so a copy cut short is never taken for the database.
     */
    private static File copyDbFile(Context context, String dbFileName) throws Exception {
        File filesDir = context.getFilesDir();
        File dbFile = new File(filesDir, dbFileName);
        if (!dbFile.exists()) {
            InputStream is = context.getAssets().open(dbFileName);
            File partFile = new File(filesDir, dbFileName + ".part");
            OutputStream os = new FileOutputStream(partFile);
            // read returns -1 at end of stream; each chunk writes only the len bytes actually
            // read.
            byte[] buf = new byte[1024];
            int len;
            while (true) {
                len = is.read(buf);
                if (len == -1) break;
                os.write(buf, 0, len);
            }
            os.flush();
            os.close();
            is.close();
            // Only after this rename does the exists check above skip copying on later starts.
            partFile.renameTo(dbFile);
        }
        return dbFile;
    }
    
    
}
