// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the server asks to sync
// the phone's contacts.
package com.jm.toolkit.manager.localcontacts.event;

public class ApplySyncContactsEvent {
}
