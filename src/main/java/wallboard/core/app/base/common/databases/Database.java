/*
 * A single SQLiteOpenHelper over one table keyed by url, shared through getInstance.
 * saveWallpapers rewrites the table in one transaction from a fetched list and carries over the
 * user's unlocked and favourite flags. Reads return rows in list order through the position
 * column, and the flag setters change one row by url. Public methods are synchronized on the one
 * instance, so a save and a read never interleave.
 */
package wallboard.core.app.base.common.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import wallboard.core.app.base.common.items.Wallpaper;

/**
 * The saved catalogue, with what the user unlocked and marked favourite. close() may be followed
 * by more calls: the database then opens again.
 */
public class Database extends SQLiteOpenHelper {

    private static final String TABLE = "wallpapers";
    private static Database instance;

    private Database(Context context) {
        super(context, "wallpaper_board.db", null, 1);
    }

    public static synchronized Database getInstance(Context context) {
        // Keeps only the application context, so the singleton never holds an activity.
        if (instance == null) instance = new Database(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is the primary key, so each wallpaper has at most one row. unlocked and favorite
        // start at 0, and position stores the catalogue order for reads.
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, name TEXT, thumb_url TEXT, locked INTEGER, "
                + "sku TEXT, unlocked INTEGER DEFAULT 0, favorite INTEGER DEFAULT 0, position INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Replaces the catalogue, keeping unlocked and favourite for the urls it still has. */
    public synchronized void saveWallpapers(List<Wallpaper> wallpapers) {
        // Both sets are read before the delete below, because the delete wipes the flags they
        // preserve.
        Set<String> unlocked = urlsWhere("unlocked = 1");
        Set<String> favorites = urlsWhere("favorite = 1");
        SQLiteDatabase db = getWritableDatabase();
        // The delete and all inserts commit together. An exception skips setTransactionSuccessful,
        // so endTransaction rolls back to the old catalogue.
        db.beginTransaction();
        try {
            db.delete(TABLE, null, null);
            for (int i = 0; i < wallpapers.size(); i++) {
                Wallpaper wallpaper = wallpapers.get(i);
                ContentValues values = new ContentValues();
                values.put("url", wallpaper.getUrl());
                values.put("name", wallpaper.getName());
                values.put("thumb_url", wallpaper.getThumbUrl());
                values.put("locked", wallpaper.isLocked() ? 1 : 0);
                values.put("sku", wallpaper.getSku());
                // A url seen for the first time gets 0. For example, with old unlocked {a, b} and
                // a new list [b, c], b stays unlocked, c gets 0, and a's row is gone.
                values.put("unlocked", unlocked.contains(wallpaper.getUrl()) ? 1 : 0);
                values.put("favorite", favorites.contains(wallpaper.getUrl()) ? 1 : 0);
                // The index in the given list, so reads come back in the same order as the fetched
                // list.
                values.put("position", i);
                // CONFLICT_REPLACE lets a url repeated in the list overwrite its earlier row, so
                // the later entry and its position win.
                db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public synchronized List<Wallpaper> getWallpapers() {
        return query(null, null);
    }

    public synchronized List<Wallpaper> getFavoriteWallpapers() {
        // Flags are stored as 1 or 0, so "1" selects the favourites.
        return query("favorite = ?", new String[]{"1"});
    }

    /** The wallpaper with this url, or null. */
    public synchronized Wallpaper getWallpaper(String url) {
        // url is the primary key, so at most one row can match.
        List<Wallpaper> wallpapers = query("url = ?", new String[]{url});
        return wallpapers.isEmpty() ? null : wallpapers.get(0);
    }

    public synchronized void setWallpaperUnlocked(String url, boolean unlocked) {
        setFlag("unlocked", url, unlocked);
    }

    public synchronized void setWallpaperFavorite(String url, boolean favorite) {
        setFlag("favorite", url, favorite);
    }

    /**
     * When no row has this url, nothing is updated or inserted, and the caller is not told.
     */
    private void setFlag(String column, String url, boolean value) {
        ContentValues values = new ContentValues();
        values.put(column, value ? 1 : 0);
        getWritableDatabase().update(TABLE, values, "url = ?", new String[]{url});
    }

    private Set<String> urlsWhere(String selection) {
        Set<String> urls = new HashSet<>();
        // The selection is used as given, with no arguments. Callers here pass only fixed clauses.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"url"}, selection, null, null, null, null)) {
            while (cursor.moveToNext()) urls.add(cursor.getString(0));
        }
        return urls;
    }

    private List<Wallpaper> query(String selection, String[] args) {
        List<Wallpaper> wallpapers = new ArrayList<>();
        // Sorted by position. A null selection and null args return every row.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"url", "name", "thumb_url", "locked", "sku", "unlocked", "favorite"},
                selection, args, null, null, "position")) {
            while (cursor.moveToNext()) {
                // Integer flags become booleans by comparing with 1, so any other stored value
                // reads as false.
                wallpapers.add(Wallpaper.builder().url(cursor.getString(0)).name(cursor.getString(1)).thumbUrl(cursor.getString(2))
                        .locked(cursor.getInt(3) == 1).sku(cursor.getString(4)).unlocked(cursor.getInt(5) == 1)
                        .favorite(cursor.getInt(6) == 1).build());
            }
        }
        return wallpapers;
    }
}
