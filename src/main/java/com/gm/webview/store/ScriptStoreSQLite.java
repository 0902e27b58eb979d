/*
 * Keeps user scripts and their stored values in two SQLite tables: one row per script keyed by
 * name and namespace, and one row per value keyed by the script plus the value name. open must run
 * before any other method, since they all use the database it opens. Scripts are written by add
 * and updateScript, with list fields flattened to newline-separated text. They are read back
 * through query, which rebuilds Script objects from the same columns. get(url) loads all enabled
 * scripts and lets each Script test the url itself.
 */
package com.gm.webview.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.gm.webview.model.Script;
import com.gm.webview.model.ScriptId;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * ScriptStore in an SQLite database (webviewgm.db). Lists of patterns are kept one per line.
 */
public class ScriptStoreSQLite implements ScriptStore {
    private static final String DB_NAME = "webviewgm.db";
    private static final int DB_VERSION = 1;
    private static final String T_SCRIPT = "script";
    private static final String T_VALUE = "script_value";
    /**
     * WHERE_VALUE extends WHERE_ID, so args must give the name, the namespace and then the value
     * name, in this order.
     */
    private static final String WHERE_ID = "name = ? AND namespace = ?";
    private static final String WHERE_VALUE = WHERE_ID + " AND value_name = ?";

    private final Context context;
    private SQLiteDatabase db;

    public ScriptStoreSQLite(Context context) {
        // Only the application context is kept, so the store holds no reference to the caller's
        // context.
        this.context = context.getApplicationContext();
    }

    @Override
    public synchronized void open() {
        // A second call returns early, so one database handle serves the store's lifetime;
        // synchronized keeps two first calls from opening it twice.
        if (db != null) return;
        db = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Values live in their own table, so replacing a script row keeps its values.
                db.execSQL("CREATE TABLE " + T_SCRIPT + " (name TEXT NOT NULL, namespace TEXT NOT NULL,"
                        + " description TEXT, version TEXT, run_at TEXT, download_url TEXT, includes TEXT,"
                        + " excludes TEXT, matches TEXT, requires TEXT, resources TEXT,"
                        + " enabled INTEGER NOT NULL DEFAULT 1, content TEXT, PRIMARY KEY (name, namespace))");
                db.execSQL("CREATE TABLE " + T_VALUE + " (name TEXT NOT NULL, namespace TEXT NOT NULL,"
                        + " value_name TEXT NOT NULL, value TEXT, PRIMARY KEY (name, namespace, value_name))");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    @Override
    public Script[] get(String url) {
        List<Script> list = new ArrayList<>();
        // Urls are filtered in Java rather than in SQL because the patterns are tested by
        // Script.testUrl.
        for (Script script : query("enabled = 1", new String[0])) {
            if (script.testUrl(url)) list.add(script);
        }
        return list.toArray(new Script[0]);
    }

    @Override
    public Script get(ScriptId id) {
        List<Script> list = query(WHERE_ID, args(id));
        // The primary key allows at most one row per id.
        return list.isEmpty() ? null : list.get(0);
    }

    /** Adds the script, replacing one with the same id. */
    public boolean add(Script script) {
        ContentValues cv = new ContentValues();
        cv.put("name", script.getName());
        cv.put("namespace", script.getNamespace());
        cv.put("description", script.getDescription());
        cv.put("version", script.getVersion());
        cv.put("run_at", script.getRunAt());
        cv.put("download_url", script.getDownloadUrl());
        cv.put("includes", TextUtils.join("\n", script.getIncludes()));
        cv.put("excludes", TextUtils.join("\n", script.getExcludes()));
        cv.put("matches", TextUtils.join("\n", script.getMatches()));
        cv.put("requires", TextUtils.join("\n", script.getRequires()));
        // Each resource is written as its name, a space and its url on one line, which query
        // splits at the first space.
        StringBuilder resources = new StringBuilder();
        for (Map.Entry<String, String> e : script.getResources().entrySet()) {
            if (resources.length() > 0) resources.append('\n');
            resources.append(e.getKey()).append(' ').append(e.getValue());
        }
        cv.put("resources", resources.toString());
        cv.put("enabled", script.isEnabled() ? 1 : 0);
        cv.put("content", script.getContent());
        try {
            // CONFLICT_REPLACE overwrites the row with the same name and namespace; a result of -1
            // or an exception reports failure.
            return db.insertWithOnConflict(T_SCRIPT, null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Installs a downloaded script. Returns 1 when stored, 2 when this version is already
     * installed, 0 when storing failed. An updated script keeps its enabled state and values.
     */
    public int updateScript(Script script) {
        Script old = get(script);
        // Equal version text means nothing is written, so reinstalling the same version leaves the
        // stored script as it is.
        if (old != null && old.getVersion().equals(script.getVersion())) return 2;
        // A new script is enabled, while an update takes over the old row's state; for example, a
        // disabled script stays disabled after its update.
        script.setEnabled(old == null || old.isEnabled());
        return add(script) ? 1 : 0;
    }

    @Override
    public void enable(ScriptId id) {
        setEnabled(id, true);
    }

    @Override
    public void disable(ScriptId id) {
        setEnabled(id, false);
    }

    private void setEnabled(ScriptId id, boolean enabled) {
        ContentValues cv = new ContentValues();
        cv.put("enabled", enabled ? 1 : 0);
        // An id with no row updates nothing and raises no error.
        db.update(T_SCRIPT, cv, WHERE_ID, args(id));
    }

    @Override
    public String[] getValueNames(ScriptId id) {
        List<String> names = new ArrayList<>();
        // Names come back sorted by value_name.
        Cursor c = db.query(T_VALUE, new String[]{"value_name"}, WHERE_ID, args(id), null, null, "value_name");
        try {
            while (c.moveToNext()) names.add(c.getString(0));
        } finally {
            c.close();
        }
        return names.toArray(new String[0]);
    }

    @Override
    public String getValue(ScriptId id, String valueName) {
        Cursor c = db.query(T_VALUE, new String[]{"value"}, WHERE_VALUE, args(id, valueName), null, null, null);
        try {
            // Only the first row is read, since the primary key allows no second.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    @Override
    public void setValue(ScriptId id, String valueName, String value) {
        ContentValues cv = new ContentValues();
        cv.put("name", id.getName());
        cv.put("namespace", id.getNamespace());
        cv.put("value_name", valueName);
        cv.put("value", value);
        // Replacing on conflict makes this call both the insert and the update of one value.
        db.insertWithOnConflict(T_VALUE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    @Override
    public void deleteValue(ScriptId id, String valueName) {
        db.delete(T_VALUE, WHERE_VALUE, args(id, valueName));
    }

    private List<Script> query(String where, String[] whereArgs) {
        List<Script> list = new ArrayList<>();
        // The column order here fixes the indexes used below: 10 is resources, 11 is enabled and
        // 12 is content. Rows come back sorted by name.
        Cursor c = db.query(T_SCRIPT, new String[]{"name", "namespace", "description", "version", "run_at",
                "download_url", "includes", "excludes", "matches", "requires", "resources", "enabled", "content"},
                where, whereArgs, null, null, "name");
        try {
            while (c.moveToNext()) {
                Map<String, String> resources = new LinkedHashMap<>();
                for (String line : lines(c.getString(10))) {
                    // Splitting into at most two parts keeps any spaces inside the url, and a line
                    // without a space is dropped; for example, "logo a b" gives key logo and value
                    // "a b".
                    String[] kv = line.split(" ", 2);
                    if (kv.length == 2) resources.put(kv[0], kv[1]);
                }
                list.add(new Script(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), lines(c.getString(6)), lines(c.getString(7)),
                        lines(c.getString(8)), lines(c.getString(9)), resources, c.getInt(11) != 0,
                        c.getString(12)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    private static String[] lines(String text) {
        // Null and empty text both give an empty array instead of one empty entry.
        return TextUtils.isEmpty(text) ? new String[0] : text.split("\n");
    }

    private static String[] args(ScriptId id, String... more) {
        // For example, an id (a, ns) with more = {k} gives {a, ns, k}, matching WHERE_VALUE's
        // placeholders.
        String[] a = new String[2 + more.length];
        a[0] = id.getName();
        a[1] = id.getNamespace();
        System.arraycopy(more, 0, a, 2, more.length);
        return a;
    }
}
