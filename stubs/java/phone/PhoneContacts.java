package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the phone's contacts (ContactsContract, authority com.android.contacts), which
 * Robolectric doesn't hold. It keeps raw contacts and their data rows in memory, one contact per
 * raw contact (same _id, lookup key "lookup<id>"; none for a raw contact whose aggregation is
 * disabled, as on a phone), and answers only the queries and inserts the app makes: contacts,
 * contacts/lookup/KEY/ID[/data], data/ID; inserts into raw_contacts and data.
 * The README's start and the tests register it with Robolectric.setupContentProvider.
 */
public class PhoneContacts extends ContentProvider {
    final List<Map<String, Object>> contacts = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        Map<String, Object> row = new HashMap<String, Object>();
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        if ("raw_contacts".equals(uri.getPathSegments().get(0))) {
            long id = contacts.size() + 1;
            row.put("_id", id);
            row.put("lookup", Integer.valueOf(3).equals(values.getAsInteger("aggregation_mode")) ? null : "lookup" + id);
            row.put("display_name", "");
            contacts.add(row);
            return Uri.withAppendedPath(uri, String.valueOf(id));
        }
        long id = data.size() + 1;
        Map<String, Object> contact = contact(String.valueOf(row.get("raw_contact_id")));
        row.put("_id", id);
        row.put("lookup", contact.get("lookup"));
        row.put("contact_id", contact.get("_id"));
        if ("vnd.android.cursor.item/name".equals(row.get("mimetype"))) {
            contact.put("display_name", (row.get("data2") + " " + row.get("data3")).trim());
        }
        data.add(row);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    /**
     * sortOrder is ignored, so rows come in insertion order, while the Contacts provider sorts by
     * it.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        if (path.get(0).equals("data")) {
            rows.add(data.get(Integer.parseInt(path.get(1)) - 1));
        } else if (path.size() > 2 && path.get(1).equals("lookup")) {
            Map<String, Object> contact = null;
            for (Map<String, Object> c : contacts) {
                if (path.get(2).equals(c.get("lookup"))) {
                    contact = c;
                }
            }
            if (contact != null && path.size() > 4) {
                for (Map<String, Object> d : data) {
                    if (d.get("contact_id").equals(contact.get("_id")) && (selectionArgs == null || d.get("mimetype").equals(selectionArgs[0]))) {
                        rows.add(d);
                    }
                }
            } else if (contact != null) {
                rows.add(contact);
            }
        } else {
            for (Map<String, Object> c : contacts) {
                if (c.get("lookup") != null && (selection == null || selection.replace(" ", "").equals("_id=" + c.get("_id")))) {
                    rows.add(c);
                }
            }
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    Map<String, Object> contact(String id) {
        return contacts.get(Integer.parseInt(id) - 1);
    }

    /**
     * Null for every URI, where the Contacts provider returns a MIME type such as
     * vnd.android.cursor.dir/contact.
     */
    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Deletes nothing and reports 0 rows, unlike the Contacts provider, which removes the matching
     * rows.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    /**
     * Changes nothing and reports 0, where the Contacts provider updates the matching rows and
     * returns their count.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
