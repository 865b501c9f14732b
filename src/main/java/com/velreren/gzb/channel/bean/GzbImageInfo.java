/*
 * Marks image entries as a separate subtype of GzbMediaInfo without adding members.
 */
package com.velreren.gzb.channel.bean;

public class GzbImageInfo extends GzbMediaInfo {
}
