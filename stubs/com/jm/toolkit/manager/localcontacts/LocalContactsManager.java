// Stand-in for the maker's server-backed messaging SDK (outside code, not served): contacts synced with the
// server. None are synced without one.
package com.jm.toolkit.manager.localcontacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.localcontacts.entity.LocalContact;

public class LocalContactsManager {

    public void getLocalContactById(String id, IJMCallback<LocalContact, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    /**
     * Writes a contact with the name and number into the phone's address book; false when the
     * address book refuses it.
     */
    public boolean insertPresetNumberToLocalContact(Context context, String name, String number) {
        try {
            ContentResolver resolver = context.getContentResolver();
            Uri rawContact = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues());
            if (rawContact == null) {
                return false;
            }
            long rawContactId = ContentUris.parseId(rawContact);
            ContentValues nameValues = new ContentValues();
            nameValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            nameValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            nameValues.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name);
            ContentValues phoneValues = new ContentValues();
            phoneValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            phoneValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            phoneValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, number);
            return resolver.insert(ContactsContract.Data.CONTENT_URI, nameValues) != null
                    && resolver.insert(ContactsContract.Data.CONTENT_URI, phoneValues) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
