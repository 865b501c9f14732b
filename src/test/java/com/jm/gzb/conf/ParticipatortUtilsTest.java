package com.jm.gzb.conf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jm.gzb.conf.utils.ParticipatortUtils;
import com.jm.toolkit.manager.conference.entity.Participator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParticipatortUtilsTest {

    private static Participator participator(String jid, String callNumber) {
        Participator participator = new Participator();
        participator.setJid(jid);
        participator.setMobile("13800001111");
        participator.setSipAccount("8001");
        participator.setCallNumber(callNumber);
        return participator;
    }

    @Test
    public void callDeviceFollowsTheNumberCalled() {
        assertTrue(ParticipatortUtils.isUsingMobileCall(participator("1@user", "13800001111")));
        assertTrue(ParticipatortUtils.isUsingAppCall(participator("1@user", "8001")));
        assertTrue(ParticipatortUtils.isUsingExtNumberCall(participator("1@user", "02088886666")));
        assertTrue(ParticipatortUtils.isNomalUser(participator("1@user", "8001")));
    }

    @Test
    public void webAndJidlessMembersAreNoGzbDeviceUsers() {
        Participator web = participator("9_temp@user", "02088886666");
        assertTrue(ParticipatortUtils.isWebUser(web));
        assertFalse(ParticipatortUtils.isUsingExtNumberCall(web));
        Participator guest = participator("", "13800001111");
        assertFalse(ParticipatortUtils.isGzbUser(guest));
        assertFalse(ParticipatortUtils.isUsingMobileCall(guest));
        assertFalse(ParticipatortUtils.isNomalUser(guest));
    }
}
