// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the general configuration
// items changed.
package com.jm.toolkit.manager.utils.event;

public class UpdateConfigItemsEvent {
}
