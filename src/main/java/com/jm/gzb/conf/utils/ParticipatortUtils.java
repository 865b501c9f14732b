/*
 * Classifies a conference participant by its JID and by which of its own numbers its current call
 * number equals. It tells apart a normal JID type, a web user and any user that has a JID, and
 * says whether the call uses the mobile number, the app (SIP) account or some other number.
 */
package com.jm.gzb.conf.utils;

import android.text.TextUtils;

import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.manager.conference.entity.Participator;

public class ParticipatortUtils {
	public static boolean isNomalUser(Participator me) {
		if (TextUtils.isEmpty(me.getJid())) {
			return false;
		}
		// Only JID type 0 counts as normal. An empty JID returns false before the system manager
		// is asked.
		int jidType = JMToolkit.instance().getSystemManager().getJidType(me.getJid());
		return jidType == 0;
	}

	/**
	 * 是否为网页用户
	 */
	public static boolean isWebUser(Participator me) {
		if (TextUtils.isEmpty(me.getJid())) {
			return false;
		}
		// Web users are recognised only by the substring "_temp" in the JID.
		if (me.getJid().contains("_temp")) {
			return true;
		}
		return false;
	}

	/**
	 * 是否为gzb用户（包括保密，网页，普通）
	 */
	public static boolean isGzbUser(Participator me) {
		return !TextUtils.isEmpty(me.getJid());
	}

	/**
	 * 该用户是否使用手机作为通话设备
     */
	public static boolean isUsingMobileCall(Participator participator) {
		if (TextUtils.isEmpty(participator.getJid())) {
			return false;
		}
		return TextUtils.equals(participator.getMobile(), participator.getCallNumber());
	}

	/**
	 * 该用户是否使用员工号码作为通话设备
     */
	public static boolean isUsingAppCall(Participator participator) {
		if (TextUtils.isEmpty(participator.getJid())) {
			return false;
		}
		return TextUtils.equals(participator.getSipAccount(), participator.getCallNumber());
	}

	/**
	 * 该用户是否使用外部号码作为通话设备
     */
	public static boolean isUsingExtNumberCall(Participator participator) {
		// Example: a participant with a JID that has no "_temp", and whose call number matches
		// neither its mobile number nor its SIP account, counts as external.
		return isGzbUser(participator) && !isWebUser(participator) && !isUsingMobileCall(participator) && !isUsingAppCall(participator);
	}
}
