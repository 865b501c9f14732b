/*
 * Reads and edits the device address book through the ContactsContract provider, which requires
 * the contacts read and write permissions. getContactsVersion hashes every raw contact's version
 * into one SHA-256 string, so a change in the address book can be detected. getAllContacts
 * flattens phone rows into Contact objects with cleaned-up numbers. addOrUpdateContacts passes
 * each named contact to addOrAppendSysContact, which does nothing, appends a number to a
 * same-named contact, or inserts a new one. removeUnnecessaryContacts deletes in batches the raw
 * contacts that getContactIdsToDelete selects by name among those without phone numbers.
 */
package com.velreren.gzb.utils;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import com.jiahe.gzb.logger.Log;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ContactsUtils {

    private static String TAG = "ContactsUtils";
    /**
     * Value holder filled by getAllContacts: id holds the contact id as a string and lastUpdate a
     * formatted timestamp. getDescription joins the fields into one line.
     */
    public static class Contact {

        private String name;
        private String lastUpdate;
        private String id;
        private String number;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getLastUpdate() {
            return lastUpdate;
        }

        public void setLastUpdate(String lastUpdate) {
            this.lastUpdate = lastUpdate;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public String getDescription() {
            return name + "(" + id + ") " + number + " " + lastUpdate;
        }

        @Override
        public String toString() {
            return "Contact{" +
                    "name='" + name + '\'' +
                    ", lastUpdate='" + lastUpdate + '\'' +
                    ", id='" + id + '\'' +
                    ", number='" + number + '\'' +
                    '}';
        }
    }

    /**
     * Returns 64 lowercase hex digits of the digest of the UTF-8 bytes, padding single-digit bytes
     * so 0x0a prints as "0a" rather than "a". On any failure, including a null input, the input
     * itself is returned, so a caller cannot tell a digest from the fallback by type.
     */
    public static String sha256(String origin) {
        String digestString;
        try {
            MessageDigest digest = MessageDigest.getInstance( "SHA-256" );
            byte[] digestChars = digest.digest(origin.getBytes("UTF-8"));
            StringBuilder hexString = new StringBuilder();
            for (int pos = 0; pos < digestChars.length; pos++) {
                String hex = Integer.toHexString(0xFF & digestChars[pos]);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);

            }
            digestString = hexString.toString();
        } catch (Exception ex) {
            Log.e(TAG, "can not calc sha256 with string:" + origin);
            digestString = origin;
        }
        return digestString;
    }

    /**
     * Concatenates the version column of every raw contact, in the order the provider returns
     * them, and hashes the result. The provider raises a raw contact's version on each change, so
     * editing, adding or deleting a contact changes the digest. Returns null when the query or
     * hashing throws.
     */
    public static String getContactsVersion(final Context context) {
        String sha256Digest = null;
        Cursor cursor = null;
        StringBuilder builder = new StringBuilder("");
        try {
            cursor = context.getContentResolver().query(
                    ContactsContract.RawContacts.CONTENT_URI,
                    new String[]{"_id", "version"}, null, null, null);
            while (cursor != null && cursor.moveToNext()) {
                String versionString = cursor.getString(1);
                builder.append(versionString);
            }
            String concatString = builder.toString();
            sha256Digest = sha256(concatString);
        } catch(Exception ex) {
            Log.e(TAG, "getContactsVersion failed.", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return sha256Digest;
    }


    /**
     * 获取手机通讯录所有联系人.
     */
    public static List<Contact> getAllContacts(final Context context) {
        // Each phone data row becomes one Contact, so a person with two numbers appears twice and
        // one with no number is absent. The projection order fixes the column indexes 0 to 3 read
        // below.
        String[] projection = new String[]{
                Phone.DISPLAY_NAME, Phone.NUMBER,
                Phone.CONTACT_LAST_UPDATED_TIMESTAMP, Phone.CONTACT_ID
        };

        List<Contact> contactList = new ArrayList<Contact>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Phone.CONTENT_URI, projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String number = cursor.getString(1);

                    // Any number containing +86 loses its first three characters, wherever +86
                    // appears, and dashes and spaces are then stripped: "+86 138-0000-0000"
                    // becomes "13800000000". A null number throws here, and the catch below ends
                    // the scan, returning the contacts gathered so far.
                    if (number.contains("+86") == true) {
                        if (number.length() > 3) {
                            number = number.substring(3, number.length());
                        }

                    }
                    number = number.replace("-", "");
                    number = number.replace(" ", "");
                    number = number.trim();
                    if (TextUtils.isEmpty(number)) {
                        Log.w(TAG, "ignore contact with empty number:" + name);
                        continue;
                    }
                    // The contact's last-updated time, in epoch milliseconds, is formatted with
                    // the device's default locale and time zone.
                    long lastModify = cursor.getLong(2);
                    Date date = new Date(lastModify);
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String lastModifyStr = format.format(date);

                    String contactNameId = cursor.getString(3);

                    Contact contact = new Contact();
                    contact.setName(name);
                    contact.setNumber(number);
                    contact.setLastUpdate(lastModifyStr);
                    contact.setId(contactNameId);
                    contactList.add(contact);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "can not load contacts.", ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactList;
    }


    /**
     * 往手机通讯录中，添加或更新联系人.
     */
    public static boolean addOrUpdateContacts(final Context context, final List<Contact> contacts) {
        // Contacts with an empty name or number are logged and skipped. The per-contact results
        // are ignored, and true is returned whenever the loop completes.
        for (Contact contact : contacts) {
            if (!TextUtils.isEmpty(contact.getName()) && !TextUtils.isEmpty(contact.getNumber())) {
                addOrAppendSysContact(context, contact.getName(), contact.getNumber());
            } else {
                Log.e(TAG, "addOrUpdateContacts ignore contact for invalid parameters."
                        +"name:" + contact.getName() + ", number:" + contact.getNumber());
            }
        }
        return true;
    }


    /**
     * 往手机通讯录中，添加联系人.
     */
    public static boolean addOrAppendSysContact(Context context, String contactName, String contactPhoneNum) {

        // Matches existing rows by exact display name and exact number string. If any same-named
        // phone row already has this number, nothing is written. Otherwise the number is appended
        // to a same-named raw contact as a mobile number. Only when no same-named phone row exists
        // is a new raw contact created, with a given name and a mobile number. Returns false on a
        // provider failure or a null insert URI.
        Log.d(TAG, "addOrAppendSysContact-->"+contactName+"--contactPhoneNum-->"+contactPhoneNum);

        ContentValues values = new ContentValues();

        Cursor cursor = null;
        try {
            String[] queryFields = new String[] {contactName};
            cursor = context.getContentResolver().query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " = ?",
                    queryFields,
                    null);
            String rawContactId = "";
            if (cursor != null) {
                int phoneIdx = cursor
                        .getColumnIndex(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER);
                int idIdx = cursor
                        .getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID);
                while(cursor.moveToNext()) {
                    String existing = cursor.getString(phoneIdx);
                    if (!TextUtils.isEmpty(existing)
                            && existing.equals(contactPhoneNum)) {
                        Log.d(TAG, "name & phone number exists, return directly");
                        // The cursor is closed before each early return, and the finally block
                        // checks isClosed so it is not closed twice.
                        cursor.close();
                        return true;
                    }
                    // Overwritten on each row, so when several same-named rows exist the number is
                    // appended to the raw contact of the last row read.
                    rawContactId = cursor.getString(idIdx);
                }
                if (!TextUtils.isEmpty(rawContactId)) {
                    // 已有同名联系人，执行append phone number逻辑
                    values.clear();
                    values.put(
                            ContactsContract.Data.RAW_CONTACT_ID,
                            rawContactId);
                    values.put(
                            ContactsContract.Data.MIMETYPE,
                            ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
                    values.put(
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            contactPhoneNum);
                    values.put(
                            ContactsContract.CommonDataKinds.Phone.TYPE,
                            ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
                    context.getContentResolver().insert(
                            ContactsContract.Data.CONTENT_URI, values);
                    Log.d(TAG, "append phone number to existing Contact，contactId: "
                            + rawContactId + ", name: " + contactName + ", phone: " + contactPhoneNum);
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
            // step 1: 在ContactsContract.RawContacts中添加一条新联系人，获取rawContactId
            Uri rawContactUri = context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);
            if (rawContactUri == null) {
                Log.e(TAG, "rawContactUri is null");
                return false;
            }
            long contactId = ContentUris.parseId(rawContactUri);

            // step 2: 在ContactsContract.Data中添加联系人名称
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, contactName);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            // step 3: 在ContactsContract.Data中添加联系人电话号码
            values.clear();
            values.put(ContactsContract.Data.RAW_CONTACT_ID, contactId);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, contactPhoneNum);
            values.put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
            context.getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            Log.d(TAG, "add new Contact, rawContactId: " + contactId + ", name: " + contactName + ", phone: " + contactPhoneNum);
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "addOrAppendSysContact failed.", ex);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return false;
    }


    /**
     * Scans every data row and marks the raw contact of any phone-less contact whose display name
     * contains one of the given strings. It then drops ids that also appeared with a phone number.
     * For example, with the list [Timeline], a phone-less contact named Timeline 3 is returned,
     * while Timeline Support with a number is kept. The sort order does not affect the result
     * because both sets are unordered, and a query failure yields whatever was collected before
     * it.
     */
    public static List<String> getContactIdsToDelete(final Context context, List<String> timelineNameList) {
        Set<String> deleteContacts = new HashSet<String>();
        Set<String> keepContacts = new HashSet<String>();

        String [] projection = {
                ContactsContract.Data.NAME_RAW_CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.HAS_PHONE_NUMBER,
                ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP
        };

        String sortOrder = ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP + " DESC";

        Cursor pCur = null;
        try {
            pCur = context.getContentResolver().query(
                    ContactsContract.Data.CONTENT_URI,
                    projection,
                    null,
                    null,
                    sortOrder);

            if (pCur != null && pCur.moveToFirst()) {
                do {
                    // Get raw contact id and display name
                    int mRawContactIdIdx = pCur.getColumnIndex(ContactsContract.Data.NAME_RAW_CONTACT_ID);
                    String rawContactId = pCur.getString(mRawContactIdIdx);
                    int mDisplayNameIdx = pCur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
                    String sysContactName = pCur.getString(mDisplayNameIdx);
                    // Get phone number column index
                    int mHasPhoneNumberIdx = pCur.getColumnIndex(ContactsContract.Data.HAS_PHONE_NUMBER);
                    int hasPhoneNumber = pCur.getInt(mHasPhoneNumberIdx);
                    if (hasPhoneNumber == 0) {
                        // 如果是没有电话号码的联系人，判断是否计划删除联系人名称是否在删除计划内
                        boolean shouldDeleteContact = false;
                        for (String dltPlan: timelineNameList) {
                            if (!TextUtils.isEmpty(sysContactName) && sysContactName.contains(dltPlan)) {
                                shouldDeleteContact = true;
                                break;
                            }
                        }
                        if (shouldDeleteContact) {
                            deleteContacts.add(rawContactId);
                        }
                    } else {
                        // 有电话号码的联系人需要保留
                        keepContacts.add(rawContactId);
                    }
                } while (pCur.moveToNext());
            }
        } catch (Exception ex) {
            Log.e(TAG, "getContactIdsToDelete fails", ex);
        } finally {
            if (pCur != null) {
                pCur.close();
            }
        }
        // Keeping wins: an id seen both with and without a phone number is never returned for
        // deletion.
        for (String rawContactId: keepContacts) {
            if (deleteContacts.contains(rawContactId)) {
                deleteContacts.remove(rawContactId);
            }
        }
        return new ArrayList<String>(deleteContacts);
    }


    /**
     * Deletes the selected raw contacts through applyBatch in chunks of at most 100, committing
     * when i + 1 reaches a multiple of 100 or at the last id, so 250 ids go out as 100, 100 and
     * 50. A failing chunk is logged and discarded while later chunks still run, so true only means
     * the loop finished. False comes from a failure outside a chunk, such as an id that does not
     * parse as a long. An empty selection commits nothing and returns true.
     */
    public static boolean removeUnnecessaryContacts(final Context context, List<String> timelineNameList) {
        // 获取需要删除的系统联系人
        List<String> contactIds = getContactIdsToDelete(context, timelineNameList);
        int count = 0;
        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        try {
            for (int i = 0; i < contactIds.size(); i++) {
                // withYieldAllowed lets the provider yield its transaction between operations, so
                // a long batch does not hold the database throughout.
                ops.add(ContentProviderOperation.newDelete(
                        ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                        Long.parseLong(contactIds.get(i))))
                        .withYieldAllowed(true).build()
                );
                // 每100条或最后一条时批量提交
                if ((i + 1) % 100 == 0 || i == contactIds.size() - 1) {
                    try {
                        ContentProviderResult[] res = context.getContentResolver()
                                .applyBatch(ContactsContract.AUTHORITY, ops);
                        ops.clear();
                        for (ContentProviderResult re : res) {
                            // Sums the rows each delete reported, giving the total logged below.
                            count += re.count;
                        }
                    } catch (Exception ex) {
                        Log.e(TAG, "removeUnnecessaryContacts failed.", ex);
                        ops.clear();
                    }
                }
            }
            Log.i(TAG, "removeUnnecessaryContacts total contacts deleted:" + count);
            return true;
        } catch (Exception ex) {
            Log.e(TAG, "removeUnnecessaryContacts failed.", ex);
            return false;
        }
    }

}
