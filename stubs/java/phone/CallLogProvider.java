package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the phone's call log (CallLog.Calls, authority call_log): one table in memory, with
 * the calls in stubs/data/call_log.json already in it. A test or the start registers it with
 * Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY).
 */
public class CallLogProvider extends ContentProvider {
    SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + CallLog.Calls.CACHED_NAME
                + " TEXT, " + CallLog.Calls.NUMBER + " TEXT, " + CallLog.Calls.DATE + " INTEGER, "
                + CallLog.Calls.TYPE + " INTEGER, " + CallLog.Calls.DURATION + " INTEGER)");
        try {
            JSONArray calls = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/call_log.json")), StandardCharsets.UTF_8));
            for (int i = 0; i < calls.length(); i++) {
                JSONObject call = calls.getJSONObject(i);
                ContentValues values = new ContentValues();
                values.put(CallLog.Calls.CACHED_NAME, call.optString("name", null));
                values.put(CallLog.Calls.NUMBER, call.getString("number"));
                values.put(CallLog.Calls.DATE, call.getLong("date"));
                values.put(CallLog.Calls.TYPE, call.getInt("type"));
                values.put(CallLog.Calls.DURATION, call.getInt("duration"));
                db.insert("calls", null, values);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Ignores uri and checks no permission, so a calls/5 URI reads every row; Android's call
        // log provider limits that to call 5 and needs READ_CALL_LOG.
        return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return Uri.withAppendedPath(CallLog.Calls.CONTENT_URI, String.valueOf(db.insert("calls", null, values)));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update("calls", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete("calls", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // The dir type comes back even for one call's URI, where Android gives
        // vnd.android.cursor.item/calls.
        return "vnd.android.cursor.dir/calls";
    }
}
