package com.velreren.gzb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.velreren.gzb.start.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GzbChannel's Contacts.* jobs from the start, against a small contacts provider. */
@RunWith(RobolectricTestRunner.class)
public class ContactsJobTest {

    /** The part of the system contacts provider the app uses: raw contacts, data rows, phones. */
    public static class Contacts extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, version INTEGER DEFAULT 1)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT)");
            String name = "(SELECT n.data2 FROM data n WHERE n.raw_contact_id = r._id AND n.mimetype = '"
                    + ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "')";
            String phone = "'" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'";
            db.execSQL("CREATE VIEW all_data AS SELECT d.*, d.raw_contact_id AS name_raw_contact_id, d.raw_contact_id AS contact_id, "
                    + name + " AS display_name, r.version * 1000 AS contact_last_updated_timestamp, "
                    + "EXISTS (SELECT 1 FROM data p WHERE p.raw_contact_id = r._id AND p.mimetype = " + phone + ") AS has_phone_number "
                    + "FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id");
            db.execSQL("CREATE VIEW phones AS SELECT * FROM all_data WHERE mimetype = " + phone);
            return true;
        }

        private static String table(Uri uri) {
            String path = uri.getPath();
            return path.startsWith("/raw_contacts") ? "raw_contacts" : path.equals("/data/phones") ? "phones" : "all_data";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return db.query(table(uri), projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            if (table(uri).equals("raw_contacts")) {
                return ContentUris.withAppendedId(uri, db.insert("raw_contacts", "version", values));
            }
            db.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE _id = ?",
                    new Object[]{values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID)});
            return ContentUris.withAppendedId(uri, db.insert("data", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            String id = uri.getLastPathSegment();
            db.delete("data", "raw_contact_id = ?", new String[]{id});
            return db.delete("raw_contacts", "_id = ?", new String[]{id});
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    private AppHost host;

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        host = AppHost.launch();
    }

    private Object call(String method, String json) {
        return AppHost.result(host.call("GzbChannel", method, json));
    }

    @Test
    public void contactsAreWrittenReadVersionedAndCleanedUp() {
        String emptyVersion = (String) call("Contacts.getContactsVersion", "{}");
        String list = "[{\"name\":\"Ann\",\"number\":\"+86 138-0013\"},{\"name\":\"Bo\",\"number\":\"139 0000\"},{\"name\":\"\",\"number\":\"1\"}]";
        assertEquals(true, call("Contacts.addOrUpdateContacts", JSON.toJSONString(java.util.Collections.singletonMap("contactsJSONArray", list))));
        assertEquals(false, call("Contacts.addOrUpdateContacts", "{\"contactsJSONArray\":\"\"}"));
        assertEquals(true, call("Contacts.addOrAppendSysContact", "{\"contactName\":\"Ann\",\"contactPhoneNum\":\"150\"}"));
        assertEquals(true, call("Contacts.addOrAppendSysContact", "{\"contactName\":\"Ann\",\"contactPhoneNum\":\"150\"}"));
        assertNotEquals(emptyVersion, call("Contacts.getContactsVersion", "{}"));

        JSONArray all = JSON.parseArray((String) call("Contacts.getAllContacts", "{}"));
        assertEquals(3, all.size());
        assertEquals("1380013", all.getJSONObject(0).getString("number"));
        assertEquals("1390000", all.getJSONObject(1).getString("number"));
        assertEquals("Ann", all.getJSONObject(2).getString("name"));
        assertEquals(all.getJSONObject(0).getString("id"), all.getJSONObject(2).getString("id"));

        // A contact with a name only (as a group entry the older app left) is the one to delete.
        ContentValues values = new ContentValues();
        long raw = ContentUris.parseId(host.app.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values));
        values.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, "Team Ann");
        host.app.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

        String keywords = "{\"keyWordsJSONArray\":\"[\\\"Team\\\",\\\"Ann\\\"]\"}";
        assertEquals("[\"" + raw + "\"]", call("Contacts.getContactIdsToDelete", keywords));
        assertEquals("[]", call("Contacts.getContactIdsToDelete", "{\"keyWordsJSONArray\":\"\"}"));
        assertEquals(true, call("Contacts.removeUnnecessaryContacts", keywords));
        assertEquals("[]", call("Contacts.getContactIdsToDelete", keywords));
        assertEquals(false, call("Contacts.removeUnnecessaryContacts", "{\"keyWordsJSONArray\":\"[]\"}"));
    }
}
