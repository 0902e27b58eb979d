/*
 * Stores the browser's favorites, history, bookmarks and search suggestions in one SQLite
 * database, reached through a single lazily created StorageManager. Most data methods take the
 * shared lock, call closeDB to release any handle a previous call left open, open a fresh readable
 * or writable database from the helper, run one query or change, and close the handle before
 * returning. The db field is the state these methods share, so it is only replaced under the lock.
 * recordUrl is the main write path: in one transaction it creates or bumps a suggestion row for
 * the URL and, outside stealth mode, adds a history row.
 */
package com.belnenex.browser.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.base.utils.DebugLog;
import com.base.utils.TimeUtils;
import com.base.utils.UMengUtils;
import com.belnenex.browser.MyApplication;
import com.belnenex.browser.bean.WebPageInfo;
import com.belnenex.browser.ctrl.AppSettings;
import com.belnenex.browser.suggest.SuggestBean;
import com.belnenex.browser.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Every list getter builds its objects by column name, so a column renamed in the helper's schema
 * shows up here as a failed getColumnIndex lookup.
 */
public class StorageManager {
	/**
	 * Created on the first getInstances call with whatever context is passed then; later context
	 * arguments are ignored.
	 */
	private static StorageManager mInstances;
	/**
	 * Handle opened by the most recent data method; each method overwrites it, so it holds no
	 * state that outlives one call.
	 */
	private SQLiteDatabase db;
	private StorageSQLOpenHelper dbHelper;
	/**
	 * Only builds the open helper; no database file is opened until the first data method runs.
	 */
	private StorageManager(Context context){
		dbHelper = new StorageSQLOpenHelper(context);
	}
	/**
	 * Returns the same instance on every call after the first, whichever context is passed.
	 */
	public static StorageManager getInstances(Context context){
		if(mInstances == null){
			mInstances = new StorageManager(context);
		}
		return mInstances;
	}

	/**
	 *获取所有的收藏
	 * @return 查询结果System = false
	 */
	public List<WebPageInfo> getFavorite() {
		synchronized (lock) {
			// Releases a handle left open by an earlier call before the field is overwritten by
			// the new one.
			closeDB();
			db = dbHelper.getReadableDatabase();
			// The issystem == 0 filter selects only user-added rows, which is why every page built
			// below is marked non-system.
			Cursor c = db.query(StorageSQLOpenHelper.TB_FAVORITE, null, "issystem == 0", null, null, null, null);
			List<WebPageInfo> pages = null;
			// Unlike the history getters, this returns an empty list, not null, when no rows
			// match; it is null only if the cursor is null.
			if (c != null) {
				pages = new ArrayList<WebPageInfo>();
				while (c.moveToNext()) {
					String url = c.getString(c.getColumnIndex("url"));
					String title = c.getString(c.getColumnIndex("title"));
					String iconColor = c.getString(c.getColumnIndex("color_icon"));
					
					WebPageInfo page = new WebPageInfo();
					page.setTitle(title);
					page.setUrl(url);
					// The color_icon column is what ends up in the page's icon URL field.
					page.setIconUrl(iconColor);
					page.setSystem(false);
					pages.add(page);
				}
				c.close();
			}
			db.close();
			return pages;
		}
	}

	/**
	 * 删除所有非系统的收藏（传入的列表未被使用）
	 * @param list 收藏列表
	 */
	public void saveFavortes(List<WebPageInfo> list) {
		synchronized (lock) {
			closeDB();
			db = dbHelper.getWritableDatabase();
			// The handle is left open after the delete; the next method's closeDB call closes it.
			db.delete(StorageSQLOpenHelper.TB_FAVORITE, "issystem == 0", null);
		}
	}

	/**
	 * 根据匹配的字符串查询历史记录
	 * @param filterWord 过滤字段
	 * @return 历史记录
	 */
	public List<WebHistory> getHistory(String filterWord){
		synchronized (lock) {
			closeDB();
			db = dbHelper.getReadableDatabase();
			// The word is wrapped in % for a substring match and passed as a bound argument; a
			// null word becomes the text null, so it searches for "%null%".
			String like = "%" + filterWord + "%";
			Cursor c = db.query(StorageSQLOpenHelper.TB_HISTORY, null, "url like ? or title like ?",
					new String[]{like, like}, null, null, null);
			List<WebHistory> histories = null;
			if (c != null) {
				histories = new ArrayList<WebHistory>();
				while (c.moveToNext()) {
					long _id = c.getInt(c.getColumnIndex("my_id"));
					String url = c.getString(c.getColumnIndex("url"));
					String title = c.getString(c.getColumnIndex("title"));
					long time = c.getLong(c.getColumnIndex("time"));
					// The group label is derived from the row's time by TimeUtils.diffCurrTime, so
					// rows with times that map to the same label fall into the same group.
					String date = TimeUtils.diffCurrTime(time);
					WebHistory h = new WebHistory(url, title, time);
					h.setId(_id);
					h.setGroupName(date);
					histories.add(h);
				}
				c.close();
			}
			db.close();
			// An empty result is turned into null, so callers must null-check rather than test for
			// an empty list.
			if(histories != null && histories.size() > 0){
				return histories;
			}
			return null;
		}
	}

	/**
	 * 获得所有的历史记录
	 * @return 历史记录
	 */
	public List<WebHistory> getAllHistory(){
		synchronized (lock) {
			closeDB();
			db = dbHelper.getReadableDatabase();
			// No order clause is given, so rows come back in SQLite's default order, not by time.
			Cursor c = db.query(StorageSQLOpenHelper.TB_HISTORY, null, null, null, null, null, null);
			List<WebHistory> histories = null;
			if (c != null) {
				histories = new ArrayList<WebHistory>();
				while (c.moveToNext()) {
					long _id = c.getInt(c.getColumnIndex("my_id"));
					String url = c.getString(c.getColumnIndex("url"));
					String title = c.getString(c.getColumnIndex("title"));
					long time = c.getLong(c.getColumnIndex("time"));
					String date = TimeUtils.diffCurrTime(time);
					WebHistory h = new WebHistory(url, title, time);
					h.setId(_id);
					h.setGroupName(date);
					histories.add(h);
				}
				c.close();
			}
			db.close();
			if(histories != null && histories.size() > 0){
				return histories;
			}
			return null;
		}
	}

	/**
	 * 按时间范围查询历史记录，按时间倒序排列（小于等于0的时间不作限制）
	 * @return 历史记录
	 */
	public List<WebHistory> getHistory(long startTime, long endTime, boolean collapse){
		synchronized (lock) {
			closeDB();
			db = dbHelper.getReadableDatabase();
			String selection = null;
			String[] selectionArge = null;

			// Builds the time filter. Example: start 100, end 200 gives "time >= ?  and time <= ?
			// " with args 100 and 200; start 100, end 50 resets end to 0 and gives "time >= ? "
			// with arg 100; start 0, end 200 gives "time <= ? " with arg 200.
			if(startTime > 0 || endTime > 0 ){
				if(endTime > 0 && endTime < startTime){
					endTime = 0;
				}
				StringBuilder builder = new StringBuilder();
				if(startTime > 0){
					builder.append("time");
					builder.append(" >= ? ");
				}
				if(endTime > 0){
					builder.append(startTime > 0 ? " and " : "");
					builder.append("time");
					builder.append(" <= ? ");
				}
				selection = builder.toString();
			}

			if(selection != null){
				// The two-bound case is recognised by the " and " joiner, the only case where the
				// builder appends it.
				if(selection.contains(" and ")){
					selectionArge = new String[]{startTime + "", endTime + ""};
				} else {
					selectionArge = new String[1];
					selectionArge[0] = startTime > 0 ? startTime + "" :endTime + "";
				}
			}

			Cursor c = db.query(StorageSQLOpenHelper.TB_HISTORY, null, selection, 
					selectionArge, null, null, "time desc");
			List<WebHistory> histories = null;
			if (c != null) {
				histories = new ArrayList<WebHistory>();
				while (c.moveToNext()) {
					long _id = c.getInt(c.getColumnIndex("my_id"));
					String url = c.getString(c.getColumnIndex("url"));
					String title = c.getString(c.getColumnIndex("title"));
					long time = c.getLong(c.getColumnIndex("time"));
					String date = TimeUtils.diffCurrTime(time);
					WebHistory h = new WebHistory(url, title, time);
					h.setId(_id);
					h.setGroupName(date);
					histories.add(h);
				}
				c.close();
			}
			db.close();
			if(histories != null && histories.size() > 0){
				return histories;
			}
			return null;
		}
	}
	
	/**
	 * Zero-length array used only as the monitor that serialises all access to db; field
	 * initialisers run before the constructor body, so it exists before any method can lock it.
	 */
	private byte[] lock = new byte[0];

	public List<WebHistory> getHistory(long startTime, long endTime){
		synchronized (lock) {
			// Java monitors are re-entrant, so the nested synchronized block in the three-argument
			// overload does not block this thread.
			return getHistory(startTime, endTime, false);
		}
	}

	/**
	 * 保存历史记录
	 * @param url 浏览的网址
	 * @param title 网页标题
	 */
	public void addHistory(Context context, String url, String title) {
		WebHistory h = new WebHistory(url, title, System.currentTimeMillis());
		// Returns 0 for URLs starting with file, -1 if the insert fails, otherwise the new row id.
		long id = addHistory(h); // 保存到数据库
		if (id > 0) {
			DebugLog.i("HistoryHelper", "历史记录保存成功");
		} else {
			DebugLog.i("HistoryHelper", "历史记录保存失败");

		} 
		// Analytics is reported whether or not the save succeeded, with a null title.
		UMengUtils.addWebHistory(context, Utils.getHost(url), url, null);
	}


	/**
	 * 更新网页标题
	 * @param url 网址
	 * @param title 标题
	 */
	public void updateUrlTitle(String url, String title) {
		// Nothing is written unless both the URL and the title are non-empty.
		if(TextUtils.isEmpty(url) || TextUtils.isEmpty(title)){
			return;
		}
		synchronized (lock) {
			closeDB();
			db = dbHelper.getWritableDatabase();
			// Both title updates share one transaction; if either throws, setTransactionSuccessful
			// is skipped and endTransaction rolls both back.
			db.beginTransaction();
			try{
				ContentValues cv = new ContentValues();
				cv.put("title", title);
				// Every history row whose URL matches exactly gets the new title, not just the
				// latest one.
				int result = db.update(StorageSQLOpenHelper.TB_HISTORY, cv, "url = ? ", new String[]{url});
				DebugLog.i("WebHistory", "update history title: " + result);

				ContentValues cv2 = new ContentValues();
				cv2.put("word_or_title", title);
				result = db.update(StorageSQLOpenHelper.TB_SUGGEST, cv2, "url = ? ", new String[]{url});
				DebugLog.i("Suggest", "update suggest title: " + result);
				db.setTransactionSuccessful();
			}catch(Exception es){
				es.printStackTrace();
			}finally{
				db.endTransaction();
				closeDB();
			}
		}
	}


	/**
	 * 添加历史记录
	 * @param wh 单条历史记录
	 */
	public long addHistory(WebHistory wh) {
		// Any URL starting with file is skipped before the lock is taken, returning 0 without
		// touching the database.
		if (wh.getUrl().startsWith("file")) {
			return 0;
		}
		synchronized (lock) {
			closeDB();
			db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// An id of 0 means the row is new and SQLite assigns my_id; a non-zero id with
			// CONFLICT_REPLACE overwrites the existing row that has it.
			if(wh.id != 0){
				cv.put("my_id", wh.id);
			}
			cv.put("url", wh.url);
			cv.put("title", wh.title);
			cv.put("time", wh.time);
			// Same date-text ; url format that recordUrl writes, so both paths build url_date_id
			// values the same way.
			cv.put("url_date_id", TimeUtils.getDateText(wh.time) + " ; " + wh.url);
			long rowId = db.insertWithOnConflict(StorageSQLOpenHelper.TB_HISTORY, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			db.close();
			return rowId;
		}
	}

	/**
	 * 根据URL删除历史记录
	 * @param historyURL 网址
	 */
	public int deleteHistory(String historyURL) {
		synchronized (lock) {
			closeDB();
			db = dbHelper.getWritableDatabase();
			// Exact URL match; the return value is the number of history rows removed.
			int count = db.delete(StorageSQLOpenHelper.TB_HISTORY, "url = ?", new String[]{historyURL});
			db.close();
			return count;
		}
	}

	/**
	 *  清空所有历史记录
	 */
	public void clearHistory(){
		synchronized (lock) {
			closeDB();
			db = dbHelper.getWritableDatabase();
			db.delete(StorageSQLOpenHelper.TB_HISTORY, null, null);
			db.close();
		}
	}


	/**
	 * 书签是否已经存在
	 * @param url 链接地址
	 * @return 是否已存在
	 */
	public boolean existsBookMark(String url) {
		synchronized (lock) {
			closeDB();
			db = dbHelper.getReadableDatabase();
			Cursor cursor = db.query(StorageSQLOpenHelper.TB_BOOKMARK, null, "url = ?",
					new String[] { url }, null, null, null);
			boolean exist = false;
			if (cursor != null) {
				// Existence is decided by row count alone; any number of matching rows counts as
				// present.
				if (cursor.getCount() > 0) {
					exist = true;
				}
				cursor.close();
			}
			closeDB();
			return exist;
		}
	}

	/**
	 * 添加书签
	 * @param bookmark 书签
	 */
	public long addBookmark(Bookmark bookmark){
		synchronized (lock) {
			closeDB();
			db = dbHelper.getWritableDatabase();
			ContentValues cv = new ContentValues();
			// Same id rule as history: 0 lets SQLite assign mark_id, a non-zero id replaces that
			// bookmark.
			if(bookmark.id != 0){
				cv.put("mark_id", bookmark.id);
			}
			cv.put("url", bookmark.getUrl());
			cv.put("title", bookmark.getTitle());

			// Only url and title are written here, so folder is left to the column's default for
			// new rows.
			long rowId = db.insertWithOnConflict(StorageSQLOpenHelper.TB_BOOKMARK, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
			db.close();
			return rowId;
		}
	}

	/**
	 * 删除书签
	 * @param id 书签id
	 */
	public int delBookmark(long id){
		synchronized (lock) {
			closeDB();
			db = dbHelper.getWritableDatabase();
			// The id is bound as its decimal text, for example 42 becomes "42".
			int count = db.delete(StorageSQLOpenHelper.TB_BOOKMARK, "mark_id = ? ", new String[]{id+""});
			db.close();
			return count;
		}
	}

	/**
	 * 清除书签
	 */
	public int clearBookmark(){
		synchronized (lock) {
			closeDB();
			db = dbHelper.getWritableDatabase();
			int count = db.delete(StorageSQLOpenHelper.TB_BOOKMARK, null, null);
			db.close();
			return count;
		}
	}

	public List<Bookmark> getAllBookmark(){
		synchronized (lock) {
			closeDB();
			db = dbHelper.getReadableDatabase();
			Cursor c = db.query(StorageSQLOpenHelper.TB_BOOKMARK, null, null, null, null, null, null);
			List<Bookmark> markList = null;
			if (c != null) {
				markList = new ArrayList<Bookmark>();
				while (c.moveToNext()) {
					long _id = c.getInt(c.getColumnIndex("mark_id"));
					String url = c.getString(c.getColumnIndex("url"));
					String title = c.getString(c.getColumnIndex("title"));
					String folder = c.getString(c.getColumnIndex("folder"));
					Bookmark b = new Bookmark(url, title, folder);
					b.setId(_id);
					markList.add(b);
				}
				c.close();
			}
			db.close();
			// As with history, no bookmarks yields null rather than an empty list.
			if(markList != null && markList.size() > 0){
				return markList;
			}
			return null;
		}
	}

	public List<Bookmark> getBookmark(long id, String url){
		synchronized (lock) {
			closeDB();
			db = dbHelper.getReadableDatabase();
			// A row matches by id or by URL, so the result can hold two different bookmarks; it is
			// an empty list, not null, when none match.
			Cursor c = db.query(StorageSQLOpenHelper.TB_BOOKMARK, null, "mark_id = ? or url = ?", 
					new String[]{id + "", url}, null, null, null);
			List<Bookmark> markList = null;
			if (c != null) {
				markList = new ArrayList<Bookmark>();
				while (c.moveToNext()) {
					long _id = c.getInt(c.getColumnIndex("mark_id"));
					String eurl = c.getString(c.getColumnIndex("url"));
					String title = c.getString(c.getColumnIndex("title"));
					String folder = c.getString(c.getColumnIndex("folder"));
					Bookmark b = new Bookmark(eurl, title, folder);
					b.setId(_id);
					markList.add(b);
				}
				c.close();
			}
			db.close();
			return markList;
		}
	}

	public Bookmark getBookmark(String url){
		synchronized (lock) {
			closeDB();
			db = dbHelper.getReadableDatabase();
			Cursor c = db.query(StorageSQLOpenHelper.TB_BOOKMARK, null, "url = ?", 
					new String[]{url}, null, null, null);
			Bookmark result = null;
			if (c != null) {
				// The loop keeps overwriting result, so with several rows for one URL the last row
				// read is returned; null when none.
				while (c.moveToNext()) {
					long _id = c.getInt(c.getColumnIndex("mark_id"));
					String eurl = c.getString(c.getColumnIndex("url"));
					String title = c.getString(c.getColumnIndex("title"));
					String folder = c.getString(c.getColumnIndex("folder"));
					Bookmark b = new Bookmark(eurl, title, folder);
					b.setId(_id);
					result = b;
				}
				c.close();
			}
			db.close();
			
			return result;
		}
	}

	/**
	 * 记录访问的网址：更新搜索建议，非隐身模式下同时写入历史记录
	 */
	public long recordUrl(Context context, String title,  String url) {
		// Empty URLs and URLs starting with file return 0 before analytics or any database work.
		if(TextUtils.isEmpty(url) || url.startsWith("file")){
			return 0;
		}
		if(!TextUtils.isEmpty("") && ("".equals(url) || url.startsWith(""))){
			return 0;
		}
		// Analytics is sent before the lock is taken, so it is recorded even if the later database
		// writes fail.
		UMengUtils.addWebHistory(context, Utils.getHost(url), url, title);
		synchronized (lock) {
			long result = 0;
			closeDB();
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try{
				boolean exist = false;
				long time = System.currentTimeMillis();
				// Only the first suggestion row with this exact URL is bumped; a new row is
				// inserted only when none exists.
				Cursor cursor = db.query(StorageSQLOpenHelper.TB_SUGGEST, null, "url = ? ", new String[]{url}, null, null, null);
				if(cursor != null){
					if(cursor.moveToNext()){
						exist = true;
						ContentValues values = new ContentValues();
						int id = cursor.getInt(cursor.getColumnIndex("my_id"));
						int twCount = cursor.getInt(cursor.getColumnIndex("use_times"));
						// Example: a row with use_times 3 becomes 4 and gets the current time;
						// result is then the updated-row count, 1, not a row id.
						values.put("use_times", twCount+1);
						values.put("time", time);
						result = db.update(StorageSQLOpenHelper.TB_SUGGEST, values, "my_id = ? ", new String[]{id+""});
					}
					cursor.close();
				}
				if(!exist){
					ContentValues values = new ContentValues();
					values.put("word_or_title", title);
					values.put("url", url);
					values.put("use_times", 1);
					values.put("time", time);
					// insertOrThrow returns the new row id and throws on failure, which the catch
					// below turns into a rollback.
					result = db.insertOrThrow(StorageSQLOpenHelper.TB_SUGGEST, null, values);
				}

				ContentValues cv = new ContentValues();
				cv.put("url", url);
				cv.put("title", title);
				cv.put("time", time);
				cv.put("url_date_id", TimeUtils.getDateText(time) + " ; " + url);
				// In stealth mode the suggestion row is still written but no history row is added.
				if(!AppSettings.isStealth(MyApplication.getInstances(context))){
					db.insertWithOnConflict(StorageSQLOpenHelper.TB_HISTORY, null, cv,SQLiteDatabase.CONFLICT_REPLACE);
				}
				// Commits only when every step above ran without throwing; otherwise
				// endTransaction rolls back.
				db.setTransactionSuccessful();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				db.endTransaction();
				db.close();
			}
			return result;
		}
	}

	/**
	 * Returns 0 for an empty word; otherwise the updated-row count when the word already exists,
	 * or the new row id when inserted.
	 */
	public long recordSearchWord(String word){
		if(TextUtils.isEmpty(word)){
			return 0;
		}
		synchronized (lock) {
			long result = 0;
			closeDB();
			db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try{
				boolean exist = false;
				// Matches on word_or_title, the same column recordUrl fills with page titles, so a
				// search word equal to a stored title bumps that row's count.
				Cursor cursor = db.query(StorageSQLOpenHelper.TB_SUGGEST, null, "word_or_title = ? ", new String[]{word}, null, null, null);
				if(cursor != null){
					if(cursor.moveToNext()){
						exist = true;
						ContentValues values = new ContentValues();
						int id = cursor.getInt(cursor.getColumnIndex("my_id"));
						int twCount = cursor.getInt(cursor.getColumnIndex("use_times"));
						values.put("use_times", twCount+1);
						values.put("time", System.currentTimeMillis());
						result = db.update(StorageSQLOpenHelper.TB_SUGGEST, values, "my_id = ? ", new String[]{id+""});
					}
					cursor.close();
				}
				if(!exist){
					ContentValues values = new ContentValues();
					values.put("word_or_title", word);
					// Word rows get no url value, which is how they differ from rows written by
					// recordUrl.
					values.put("use_times", 1);
					values.put("time", System.currentTimeMillis());
					result = db.insertOrThrow(StorageSQLOpenHelper.TB_SUGGEST, null, values);
				}
				db.setTransactionSuccessful();
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				db.endTransaction();
				db.close();
			}
			return result;
		}
	}

	public List<SuggestBean> allSuggest(){
		synchronized (lock) {
			closeDB();
			db = dbHelper.getReadableDatabase();
			// Newest first; an empty table yields an empty list.
			Cursor cursor = db.query(StorageSQLOpenHelper.TB_SUGGEST, null, null, null, null, null, "time desc");
			List<SuggestBean> list = null;
			if(cursor != null){
				list = new ArrayList<SuggestBean>();
				while(cursor.moveToNext()){
					int id = cursor.getInt(cursor.getColumnIndex("my_id"));
					String title = cursor.getString(cursor.getColumnIndex("word_or_title"));
					String url = cursor.getString(cursor.getColumnIndex("url"));
					long time = cursor.getLong(cursor.getColumnIndex("time"));
					int twCount = cursor.getInt(cursor.getColumnIndex("use_times"));
					SuggestBean sb = new SuggestBean(id, title, url);
					sb.setUseTimes(twCount);
					sb.setRecentTime(time);
					list.add(sb);
				}
				cursor.close();
			}
			db.close();
			return list;
		}
	}

	public List<SuggestBean> querySuggest(String str){
		synchronized (lock) {
			closeDB();
			db = dbHelper.getReadableDatabase();
			String like = "%" + str + "%";
			// The pattern is matched against both the word or title and the URL, newest first.
			Cursor cursor = db.query(StorageSQLOpenHelper.TB_SUGGEST, null, "word_or_title like ? or url like ? ", new String[]{like, like}, null, null, "time desc");
			List<SuggestBean> list = null;
			if(cursor != null){
				list = new ArrayList<SuggestBean>();
				while(cursor.moveToNext()){
					int id = cursor.getInt(cursor.getColumnIndex("my_id"));
					String title = cursor.getString(cursor.getColumnIndex("word_or_title"));
					String url = cursor.getString(cursor.getColumnIndex("url"));
					long time = cursor.getLong(cursor.getColumnIndex("time"));
					int twCount = cursor.getInt(cursor.getColumnIndex("use_times"));
					SuggestBean sb = new SuggestBean(id, title, url);
					sb.setUseTimes(twCount);
					sb.setRecentTime(time);
					list.add(sb);
				}
				cursor.close();
			}
			db.close();
			return list;
		}
	}

	public void clearSearchHistory() {
		synchronized (lock) {
			closeDB();
			db = dbHelper.getWritableDatabase();
			// Removes every suggestion, both search words and the URL rows that recordUrl writes.
			db.delete(StorageSQLOpenHelper.TB_SUGGEST, null, null);
			db.close();
		}
	}



	/**
	 * 关闭数据库
	 */
	private void closeDB(){
		// Does nothing when no handle has been opened yet or it is already closed, so methods can
		// call it before opening a handle.
		if(db != null && db.isOpen()){
			db.close();
		}
	}
}
