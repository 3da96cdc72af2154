/*
 * Keeps the app's local SQLite store. createDataBase copies a prebuilt database from the app
 * assets into the app's database folder on first use, and the other methods each read or write one
 * table through the SQLiteOpenHelper handle. Settings live in t_settings: its setters update every
 * row, and its getters keep the value of the last row. Favourites, read marks, ratings, hidden
 * categories, languages and the logged-in user each have their own table. Most accessors open a
 * handle, run one statement or query and close the handle before returning. set_db_changes must
 * have added the notify, extra and ad columns before the methods using them are called.
 */
package com.caltador.library;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.caltador.sms.Globals;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Vector;

public class DBHelper extends SQLiteOpenHelper {

	/**
	 * Single shared instance handed out by getInstance, created on its first call and kept from
	 * then on.
	 */
	private static DBHelper dbh;
	
	/**
	 * Set by search through openDataBase and closed again in its finally block, so it is not
	 * usable after search returns.
	 */
	public SQLiteDatabase lnsdb;
	Globals g;

	/**
	 * checkDataBase, copyDataBase and openDataBase use this path, the folder in which
	 * SQLiteOpenHelper opens DB_NAME through the context, so both reach the same file.
	 */
	private static String DB_PATH;
	
	private static String DB_NAME = "lnsdb.sqlite";

	/**
	 * Used by copyDataBase to open the bundled asset that has the same name as the database file.
	 */
	private final Context _context;

	/**
	 * Replaced by a new empty Vector on each search call, which returns it.
	 */
	private Vector<Object> _searchResultVec;

	private String _searchToken;
	
	/**
	 * The statement has no WHERE clause, so every row of t_settings is updated; get_ex_mode reads
	 * the value back.
	 */
	public void set_ex_mode(int ex_mode)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("update t_settings set ex_mode='"+ex_mode+"'");
		sql.close();
	}
	
	public void set_native_language(int native_lang)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("update t_settings set native_lang='"+native_lang+"'");
		sql.close();
	}
	
	/**
	 * t_category holds hidden cids, as read by get_hidden_cid. Status 1 removes the cid so the
	 * category shows again, and any other status inserts it. The insert itself does no duplicate
	 * check.
	 */
	public void set_category_status(int cid, int status)
	{
		if (status==1)
		{
			SQLiteDatabase sql = this.getWritableDatabase();
			sql.execSQL("delete from t_category where cid='"+cid+"'");
			sql.close();
		}
		else
		{
			SQLiteDatabase sql = this.getWritableDatabase();
			sql.execSQL("insert into t_category (cid) values('"+cid+"')");
			sql.close();
		}
	}
	
	public void set_sort_type(int sort)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("update t_settings set sort_mode='"+sort+"'");
		sql.close();
	}
	
	/**
	 * Pairs language[i] with selected[i], so selected must be at least as long as language or an
	 * ArrayIndexOutOfBoundsException is thrown. Names not found in t_language update nothing.
	 */
	public void set_languages_selected(CharSequence[] language, boolean[] selected)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		for (int i=0; i<language.length; ++i)
		{
			int status;
			if (selected[i])
			{
				status=1;
			}
			else
			{
				status=0;
			}
			sql.execSQL("update t_language set status='"+status+"' where language=?", new Object[] { language[i] });
		}
		sql.close();
		
	}
	public void set_theme(int theme)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("update t_settings set theme='"+theme+"'");
		sql.close();
	}
	/**
	 * Marks a message as read by inserting its id into t_status; is_read looks for that id and
	 * set_status_unread deletes it.
	 */
	public void set_status_read(int id)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("insert into t_status (id) values('"+id+"')");
		sql.close();
	}
	public void set_status_unread(int id)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("delete from t_status where id='"+id+"'");
		sql.close();
	}
	
	/**
	 * Stores a full copy of the message in t_messages, with lid written to the language column.
	 * The index reads in get_favourites rely on this column order.
	 */
	public void set_favourite(int id,int cid,String cname,int lid,String content,int lyk,int hate,int rating,int rating_count,int uid, String uname)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("insert into t_messages (id,cid,cname,language,content,lyk,hate,rating,ratingcount,uid,uname) values('"+id+"','"+cid+"',?,'"+lid+"',?,'"+lyk+"','"+hate+"','"+rating+"','"+rating_count+"','"+uid+"',?)", new Object[] { cname, content, uname });
		sql.close();
	}
	public void set_unfavourite(int id)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("delete from t_messages where id='"+id+"'");
		sql.close();
	}

	public void set_settings_font_type(int type)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("update t_settings set font_type='"+type+"'");
		sql.close();
	}
	
	public void set_settings_font_size(int fontsize)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("update t_settings set font_size='"+fontsize+"'");
		sql.close();
	}
	public void set_settings_animation(int animation)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("update t_settings set animation='"+animation+"'");
		sql.close();
	}
	
	/**
	 * type is matched by is_rated, either 0 alone or 1 and 2 together.
	 */
	public void set_rating(int id, int type, int rating)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("insert into t_rating (id, type, value) values('"+id+"','"+type+"','"+rating+"')");
		sql.close();
	}

	public void set_daily_bug_limit(String bug_limit)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("update t_settings set bug_limit=?", new Object[] { bug_limit });
		sql.close();
	}
	
	public void set_daily_suggestion_limit(String suggestion_limit)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("update t_settings set suggestion_limit=?", new Object[] { suggestion_limit });
		sql.close();
	}
	
	/**
	 * get_user_info reads columns by position 0, 1 and 2, which matches this insert's uid,
	 * emailid, profilename order only if t_user defines its columns in that order.
	 */
	public void set_user_login_info(int uid, String emailid, String pname)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("insert into t_user (uid, emailid, profilename) values('"+uid+"',?,?)", new Object[] { emailid, pname });
		sql.close();
	}
	
	public void set_daily_submit_limit(String submit_limit)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("update t_settings set submit_limit=?", new Object[] { submit_limit });
		sql.close();
	}
	
	/**
	 * Removes every user row, so is_logged_in then returns 0 and get_user_info returns an empty
	 * list.
	 */
	public void logout_user()
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("delete from t_user");
		sql.close();
	}
	
	public void change_user_pname(String new_pname)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("update t_user set profilename=?", new Object[] { new_pname });
		sql.close();
	}
	
	public void set_notify_code(String nc)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("update t_settings set notify=?", new Object[] { nc });
		sql.close();
	}
	
	/**
	 * Column extra exists only after set_db_changes(1); before that this statement throws
	 * SQLiteException.
	 */
	public void set_ctrl_code(int val)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		sql.execSQL("update t_settings set extra='"+val+"'");
		sql.close();
	}
	/**
	 * Returns extra from the last t_settings row, or 0 when the table has no rows. On an empty
	 * cursor isAfterLast is true at once, so the loop body never runs and the default stays.
	 */
	public int get_ctrl_code() 
	{
		int ctrl_code=0;
		SQLiteDatabase sql = this.getReadableDatabase();
		String query = "Select extra from t_settings";
		Cursor c = sql.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) 
		{
			ctrl_code=c.getInt(0);
			c.moveToNext();
		}
		c.close();
		sql.close();
		return ctrl_code;
	}
	/**
	 * The default "0" matches the column default that set_db_changes(1) gives notify.
	 */
	public String get_notify_code() 
	{
		String nc="0";
		SQLiteDatabase sql = this.getReadableDatabase();
		String query = "Select notify from t_settings";
		Cursor c = sql.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) 
		{
			nc=c.getString(0);
			c.moveToNext();
		}
		c.close();
		sql.close();
		return nc;
	}
	
	/**
	 * Flattens each t_user row into three strings: uid, emailid and profile name. One logged-in
	 * user gives a list of size 3, and no user gives an empty list.
	 */
	public ArrayList<String> get_user_info()
	{
		ArrayList<String > user_info = new ArrayList<String>();
		SQLiteDatabase sql = this.getReadableDatabase();
		String query = "Select * from t_user";
		Cursor c = sql.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) 
		{
			user_info.add(c.getInt(0)+"");
			user_info.add(c.getString(1));
			user_info.add(c.getString(2));
			c.moveToNext();
		}
		c.close();
		sql.close();
		return user_info;
	}
	
	public ArrayList<String> get_user_languages()
	{
		ArrayList<String> languages = new ArrayList<String>();
		SQLiteDatabase sql = this.getReadableDatabase();
		// Uses the same lid filter as get_user_lid, get_languages and get_languages_selected, so
		// their results line up index by index as long as SQLite returns the rows in the same
		// order.
		String query = "Select language from t_language where lid < 15 or lid = 21 or lid = 22 or lid = 24";
		Cursor c = sql.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) 
		{
			languages.add(c.getString(0));
			c.moveToNext();
		}
		c.close();
		sql.close();
		return languages;
		
	}
	public ArrayList<Integer> get_user_lid()
	{
		ArrayList<Integer> lid = new ArrayList<Integer>();
		SQLiteDatabase sql = this.getReadableDatabase();
		String query = "Select lid from t_language where lid < 15 or lid = 21 or lid = 22 or lid = 24";
		Cursor c = sql.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) 
		{
			lid.add(c.getInt(0));
			c.moveToNext();
		}
		c.close();
		sql.close();
		return lid;

	}
	
	/**
	 * Counts t_user rows with a non-null uid, so any value above 0 means a user is stored.
	 */
	public int is_logged_in()
	{
		int lin=0;
		SQLiteDatabase sql = this.getReadableDatabase();
		String query = "SELECT COUNT(uid) FROM t_user;";
		Cursor c = sql.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) 
		{
			lin = c.getInt(0);
			c.moveToNext();
		}
		c.close();
		sql.close();
		return lin;
	}

	public String get_daily_submit_limit()
	{
		String sl="";
		SQLiteDatabase sql = this.getReadableDatabase();
		String query = "Select submit_limit from t_settings";
		Cursor c = sql.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) 
		{
			sl=c.getString(0);
			c.moveToNext();
		}
		c.close();
		sql.close();
		return sl;
	}
	
	public String get_daily_bug_limit()
	{
		String bl="";
		SQLiteDatabase sql = this.getReadableDatabase();
		String query = "Select bug_limit from t_settings";
		Cursor c = sql.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) 
		{
			bl=c.getString(0);
			c.moveToNext();
		}
		c.close();
		sql.close();
		return bl;
	}
	
	public String get_daily_suggestion_limit()
	{
		String sl="";
		SQLiteDatabase sql = this.getReadableDatabase();
		String query = "Select suggestion_limit from t_settings";
		Cursor c = sql.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) 
		{
			sl=c.getString(0);
			c.moveToNext();
		}
		c.close();
		sql.close();
		return sl;
	}
	
	/**
	 * Pages favourites 20 at a time, with set_id as the zero-based page. For example, set_id 2
	 * gives start 40, which returns rows 40 to 59.
	 */
	public ArrayList<Sms> get_favourites(int set_id) 
	{
		ArrayList<Sms> sms_list = new ArrayList<Sms>();
		int start=0;
		if (set_id==0)
		{
			start = 0;
		}
		else
		{
			start = (set_id)*20;
		}
		SQLiteDatabase sql = this.getReadableDatabase();
		// SQLite reads LIMIT a, b as offset a and row count b.
		String query = "SELECT * FROM t_messages LIMIT '"+start+"', '20';";
		Cursor c = sql.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) 
		{
			Sms temp_sms = new Sms();
			// Indexes assume t_messages has its columns in the order set_favourite inserts them: 0
			// id, 1 cid, 2 cname, 3 lid, 4 content, 5 lyk, 6 hate, 7 rating, 8 ratingcount, 9 uid,
			// 10 uname.
			temp_sms.id = c.getInt(0);
			temp_sms.cid = c.getInt(1);
			temp_sms.cname = c.getString(2);
			temp_sms.content=c.getString(4);
			// views is not stored in t_messages, so it is always 0 here.
			temp_sms.lid=c.getInt(3);
			// Column 3 holds the lid written by set_favourite, so language gets that number as
			// text, such as "4", not a name.
			temp_sms.language = c.getString(3);
			temp_sms.lyk = c.getInt(5);
			temp_sms.hate = c.getInt(6);
			temp_sms.rate = c.getInt(7);
			temp_sms.rcount = c.getInt(8);
			temp_sms.views = 0;
			temp_sms.uid = c.getInt(9);
			temp_sms.uname = c.getString(10);
			sms_list.add(temp_sms);
			c.moveToNext();
		}
		c.close();
		sql.close();
		return sms_list;
	}
	
	public Integer get_favourites_count()
	{
		int fcount=0;
		SQLiteDatabase sql = this.getReadableDatabase();
		String query = "SELECT COUNT(id) FROM t_messages;";
		Cursor c = sql.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) 
		{
			fcount = c.getInt(0);
			c.moveToNext();
		}
		c.close();
		sql.close();
		return fcount;
	}
	
	/**
	 * Mode 0 checks for a type-0 rating of mid, and any other mode is true if a type-1 or type-2
	 * rating exists. Only the row count is used, so the cursor is never moved.
	 */
	public boolean is_rated(int mid, int mode) 
	{
		boolean rated;
		Cursor c;
		SQLiteDatabase sql = this.getReadableDatabase();
		String query;
		if (mode==0)
		{
			query = "Select id from t_rating where id='"+mid+"' AND type='"+mode+"'";
		}
		else
		{
			query = "Select id from t_rating where id='"+mid+"' AND (type=1 OR type=2)";
		}
		c = sql.rawQuery(query, null);
		if (c.getCount() > 0) 
		{
			rated = true;
			c.close();
			sql.close();
		}
		else
		{
			rated = false;
			c.close();
			sql.close();
		}
		return rated;
		
	}
	
	public int get_settings_font_type()
	{
		int type=0;
		SQLiteDatabase sql = this.getReadableDatabase();
		String query = "Select font_type from t_settings";
		Cursor c = sql.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) 
		{
			type=c.getInt(0);
			c.moveToNext();
		}
		c.close();
		sql.close();
		return type;
	}
	
	/**
	 * Runs the same query as get_settings_fontsize and returns the same value.
	 */
	public int get_settings_font_size()
	{
		int fs=0;
		SQLiteDatabase sql = this.getReadableDatabase();
		String query = "Select font_size from t_settings";
		Cursor c = sql.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast()) 
		{
			fs=c.getInt(0);
			c.moveToNext();
		}
		c.close();
		sql.close();
		return fs;
	}
	
	/**
	 * Uses only the row count: one or more matching rows means the message is read.
	 */
	public boolean is_read(int id) 
	{
		boolean result = false;
		SQLiteDatabase sql = this.getReadableDatabase();
		String query = "Select id from t_status where id='"+id+"'";
		Cursor c = sql.rawQuery(query, null);
		if (c.getCount() > 0) 
		{
			result = true;
		}
		c.close();
		sql.close();
		return result;

	}
	
	/**
	 * True while a copy of the message is in t_messages, which set_favourite adds and
	 * set_unfavourite removes.
	 */
	public boolean is_favourite(int id) 
	{
		boolean result = false;
		SQLiteDatabase sql = this.getReadableDatabase();
		String query = "Select id from t_messages where id='"+id+"'";
		Cursor c = sql.rawQuery(query, null);
		if (c.getCount() > 0) 
		{
			result = true;
		}
		c.close();
		sql.close();
		return result;
	}
	
	public ArrayList<Integer> get_hidden_cid() 
	{ 
		ArrayList<Integer> hidden_cid = new ArrayList<Integer>(); 
	 
		SQLiteDatabase sql = this.getReadableDatabase(); 
		String query = "Select cid from t_category"; 
		Cursor c = sql.rawQuery(query, null); 
		c.moveToFirst(); 
		while (!c.isAfterLast())
		{ 
			hidden_cid.add(c.getInt(0)); 
			c.moveToNext(); 
		} 
		c.close();
		sql.close();
		return hidden_cid; 
	}
	
	/**
	 * Joins the lids of every language with status 1 using "-". For example, rows 3, 7 and 21 give
	 * "3-7-21", and no selected language gives "".
	 */
	public String get_lid() 
	{ 
		String lid = ""; 
		int i=0;
		SQLiteDatabase sql = this.getReadableDatabase(); 
		String query = "Select lid from t_language where status = 1"; 
		Cursor c = sql.rawQuery(query, null); 
		c.moveToFirst(); 
		while (!c.isAfterLast()) 
		{ 
			if (i==0)
			{
				lid= ""+c.getInt(0);
			}
			else
			{
				lid= lid+"-"+c.getInt(0);
			}
			i++;
			c.moveToNext(); 
		} 
		c.close();
		sql.close();
		return lid; 
	}
	
	/**
	 * The array is sized from the cursor count so each row gets one slot; status 1 maps to true
	 * and any other value to false.
	 */
	public boolean[] get_languages_selected() 
	{ 
		int i=0;
		SQLiteDatabase sql = this.getReadableDatabase(); 
		String query = "Select status from t_language where lid < 15 or lid = 21 or lid = 22 or lid = 24"; 
		Cursor c = sql.rawQuery(query, null); 
		boolean[] selected = new boolean[c.getCount()]; 
		c.moveToFirst(); 
		while (!c.isAfterLast()) 
		{ 
			if (c.getInt(0)==1)
			{
				selected[i] = true;
			}
			else
			{
				selected[i] = false;
			}
			i++;
			c.moveToNext(); 
		} 
		c.close();
		sql.close();
		return selected; 
	}
	
	public String[] get_languages() 
	{ 
		int i=0;
		SQLiteDatabase sql = this.getReadableDatabase(); 
		String query = "Select language from t_language where lid < 15 or lid = 21 or lid = 22 or lid = 24"; 
		Cursor c = sql.rawQuery(query, null); 
		String[] languages = new String[c.getCount()]; 
		c.moveToFirst(); 
		while (!c.isAfterLast()) 
		{ 
			languages[i]=c.getString(0);
			i++;
			c.moveToNext(); 
		} 
		c.close();
		sql.close();
		return languages; 
	}
	
	public int get_sort_type() 
	{ 
		int st = 0; 
		SQLiteDatabase sql = this.getReadableDatabase(); 
		String query = "Select sort_mode from t_settings"; 
		Cursor c = sql.rawQuery(query, null); 
		c.moveToFirst(); 
		while (!c.isAfterLast()) 
		{ 
			 st=c.getInt(0);
			 c.moveToNext(); 
		} 
		c.close();
		sql.close();
		return st; 
	}
	
	public int get_settings_fontsize() 
	{ 
		int fontsize = 0; 
		SQLiteDatabase sql = this.getReadableDatabase(); 
		String query = "Select font_size from t_settings"; 
		Cursor c = sql.rawQuery(query, null); 
		c.moveToFirst(); 
		while (!c.isAfterLast()) 
		{ 
			fontsize=c.getInt(0); 
			c.moveToNext(); 
		} 
		c.close();
		sql.close();
		return fontsize; 
	}
	
	public int get_settings_animation() 
	{ 
		int animation = 0; 
		SQLiteDatabase sql = this.getReadableDatabase(); 
		String query = "Select animation from t_settings"; 
		Cursor c = sql.rawQuery(query, null); 
		c.moveToFirst(); 
		while (!c.isAfterLast()) 
		{ 
			animation=c.getInt(0); 
			c.moveToNext(); 
		} 
		c.close();
		sql.close();
		return animation; 
	}

	public int get_native_lang() 
	{ 
		int native_lang = 0; 
		SQLiteDatabase sql = this.getReadableDatabase(); 
		String query = "Select native_lang from t_settings"; 
		Cursor c = sql.rawQuery(query, null);
		c.moveToFirst(); 
		while (!c.isAfterLast()) 
		{ 
			native_lang=c.getInt(0); 
			c.moveToNext(); 
		} 
		c.close();
		sql.close();
		return native_lang; 
	}
	
	public int get_theme() 
	{ 
		int theme = 0; 
		SQLiteDatabase sql = this.getReadableDatabase(); 
		String query = "Select theme from t_settings"; 
		Cursor c = sql.rawQuery(query, null);
		c.moveToFirst(); 
		while (!c.isAfterLast()) 
		{ 
			theme=c.getInt(0); 
			c.moveToNext(); 
		} 
		c.close();
		sql.close();
		return theme; 
	}
	
	public int get_ex_mode() 
	{ 
		int val=0;
		SQLiteDatabase sql = this.getReadableDatabase(); 
		String query = "Select ex_mode from t_settings"; 
		Cursor c = sql.rawQuery(query, null); 
		c.moveToFirst(); 
		while (!c.isAfterLast()) 
		{ 
			val=c.getInt(0);
			c.moveToNext(); 
		} 
		c.close();
		sql.close();
		return val; 
	}
	
	/**
	 * Returns the date and counter joined by ":", such as "00-00-0000:1" when t_settings has no
	 * row. The columns exist only after set_db_changes(1) or set_db_changes(2).
	 */
	public String get_ad_settings()
	{
		String date = "00-00-0000";
		int counter=1;
		SQLiteDatabase sql = this.getReadableDatabase();
		String query = "Select interEnterDate, interEnterCounter from t_settings";
		Cursor c = sql.rawQuery(query, null);
		c.moveToFirst();
		while (!c.isAfterLast())
		{
			date = c.getString(0);
			counter = c.getInt(1);
			c.moveToNext();
		}
		c.close();
		sql.close();
		return date+":"+counter;
	}
	
	public void update_ad_settings(String date, int counter)
	{
		SQLiteDatabase sql = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("interEnterDate", date);
		cv.put("interEnterCounter", counter);
		// A null where clause updates every row of t_settings.
		sql.update("t_settings", cv, null, null);
		sql.close();
	}

	/**
	 * Constructor Takes and keeps a reference of the passed context in order to
	 * access to the application assets and resources.
	 * 
	 * @param context
	 */
	public DBHelper(Context context) {
		// Version 1: onUpgrade runs only if this number is raised.
		super(context, DB_NAME, null, 1);
		this._context = context;
		// DB_PATH is static, so each construction overwrites it with the parent folder of this
		// context's database path plus "/".
		DB_PATH = context.getDatabasePath(DB_NAME).getParent() + "/";

		_searchResultVec = new Vector<Object>();
		_searchToken = "";
	}

	/**
	 * Only the first ctx is used; later calls return the same instance and ignore their argument.
	 */
	public static DBHelper getInstance(Context ctx) {
		if (dbh == null)
		{
			dbh = new DBHelper(ctx);
		}
		return dbh;
	}

	/**
	 * Creates a empty database on the system and rewrites it with your own
	 * database.
	 * */
	public void createDataBase() throws IOException {

		// Existence is tested by trying to open the file read-only, not by checking the file
		// system.
		boolean dbExist = checkDataBase();

		if (dbExist) {
			// do nothing - database already exist
		} else {

			// By calling this method and empty database will be created into
			// the default system path of your application so we are gonna be
			// able to overwrite that database with our database. Its handle is
			// closed first, so that no open connection sees the file replaced.
			this.getReadableDatabase().close();

			try {

				copyDataBase();

			} catch (IOException e) {

				// A failed copy surfaces as an unchecked exception rather than through this
				// method's IOException.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Check if the database already exist to avoid re-copying the file each
	 * time you open the application.
	 * 
	 * @return true if it exists, false if it doesn't
	 */
	public boolean checkDataBase() {
		// Opening a missing file throws SQLiteException, which leaves checkDB null and the result
		// false. A file that does open is closed again at once.
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			// database does't exist yet.
		}
		if (checkDB != null) {
			checkDB.close();
		}

		return checkDB != null ? true : false;
	}

	/**
	 * Copies your database from your local assets-folder to the just created
	 * empty database in the system folder, from where it can be accessed and
	 * handled. This is done by transferring bytestream.
	 * */
	private void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = _context.getAssets().open(DB_NAME);

		// Path to the just created empty db
		String outFileName = DB_PATH + DB_NAME;

		OutputStream myOutput = null;
		try {
		// Open the empty db as the output stream
		myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream, which ends the loop; each pass writes only the bytes
		// just read, so a short last chunk is copied exactly.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		myOutput.flush();
		} finally {
		// Close the streams, also when the copy failed
		if (myOutput != null)
			myOutput.close();
		myInput.close();
		}

	}

	/**
	 * Stores the query in _searchToken and looks for TextTable rows whose Column1 contains it. Any
	 * exception is printed to standard output, and the empty vector is still returned.
	 */
	public Vector<Object> search(String query) {
		_searchResultVec = new Vector<Object>();

		_searchToken = query;
		
		Cursor cursor;

		try {
			
			lnsdb = openDataBase();

			// The % on both sides matches the token anywhere in Column1; any % or _ inside the
			// query also acts as a wildcard.
			cursor = lnsdb.query("TextTable", new String[] { "Column1" },
					"Column1 like ?", new String[] { "%" + query + "%" }, null, null, null);

			// rows are walked through, nothing is collected
			if (cursor.moveToFirst()) {
				while (cursor.moveToNext()) {
				}
			}
			cursor.close();
		} catch (Exception ex) {
			System.out.println("DatabaseHelper.search()- : ex "
					+ ex.getClass() + ", " + ex.getMessage());
		} finally {
			if (lnsdb != null)
				lnsdb.close();
		}
		return _searchResultVec;
	}
	
	/**
	 * Opens the copied file directly, outside SQLiteOpenHelper, so the caller owns the handle and
	 * must close it.
	 */
	public SQLiteDatabase openDataBase() {
			return SQLiteDatabase.openDatabase(DB_PATH + DB_NAME, null,
					SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * Left empty because the schema and data come from the asset that createDataBase copies in.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Runs only when the version passed to super is raised; onCreate then adds nothing back.
		db.execSQL("DROP TABLE IF EXISTS " + "record");
		db.execSQL("DROP TABLE IF EXISTS " + "android_metadata");
		onCreate(db);
	}

	/**
	 * ex_mode 1 adds four columns and ex_mode 2 adds only the two ad columns. get_notify_code,
	 * get_ctrl_code and get_ad_settings read these columns. Running it again fails on the first
	 * column that already exists. That SQLiteException is caught, and the statements after it are
	 * skipped; the writable handle is closed either way.
	 */
	public void set_db_changes(int ex_mode) 
	{ 
		try
		{
		// An ex_mode other than 1 or 2 runs no statement but still reaches close().
		if (ex_mode==1)
		{
		SQLiteDatabase sql = this.getWritableDatabase();  
		sql.execSQL("ALTER TABLE t_settings ADD COLUMN notify VARCHAR(255) DEFAULT 0");
		sql.execSQL("ALTER TABLE t_settings ADD COLUMN extra VARCHAR(255) DEFAULT 0");
		sql.execSQL("ALTER TABLE t_settings ADD COLUMN interEnterDate VARCHAR(10) DEFAULT '00-00-0000'");
		sql.execSQL("ALTER TABLE t_settings ADD COLUMN interEnterCounter INT DEFAULT 1");
		sql.close();
		} 
		else if (ex_mode==2)
		{
			SQLiteDatabase sql = this.getWritableDatabase();  
			sql.execSQL("ALTER TABLE t_settings ADD COLUMN interEnterDate VARCHAR(10) DEFAULT '00-00-0000'");
			sql.execSQL("ALTER TABLE t_settings ADD COLUMN interEnterCounter INT DEFAULT 1");
			sql.close();
		}
		}
		catch (SQLiteException e)
		{
			//do nothing already executed onece
		}
		finally
		{
			// the handle the statements ran on, also when one of them failed
			close();
		}
	}
}
