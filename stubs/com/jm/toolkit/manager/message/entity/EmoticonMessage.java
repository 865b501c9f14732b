// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a chat message carrying an
// animated emoticon file.
package com.jm.toolkit.manager.message.entity;

public class EmoticonMessage extends FileMessage {
}
