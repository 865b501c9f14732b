package com.velreren.gzbx.channel.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.INfcTag;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.velreren.gzbx.channel.ChannelAsynResult;
import com.velreren.gzbx.channel.ChannelResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;

import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import im.nfc.flutter_nfc_kit.FlutterNfcKitPlugin;
import io.flutter.embedding.engine.dart.DartMessenger;

@RunWith(RobolectricTestRunner.class)
public class NFCCallHandlerTest {

    private Activity activity;
    private NFCCallHandler handler;
    private ShadowNfcAdapter nfc;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        handler = new NFCCallHandler();
        handler.initialize(activity, null);
        nfc = shadowOf(NfcAdapter.getDefaultAdapter(activity));
        nfc.setEnabled(true);
    }

    /** Calls handle as a gzbx channel does: the returned result is the reply unless it is asynchronous. */
    private DartMessenger.Reply call(String fun) {
        DartMessenger.Reply reply = new DartMessenger.Reply();
        ChannelResult r = handler.handle(fun, null, reply);
        if (!(r instanceof ChannelAsynResult)) {
            reply.success(r.toChannelResultMap());
        }
        return reply;
    }

    @SuppressWarnings("unchecked")
    private static Object result(DartMessenger.Reply reply) {
        return ((Map<String, Object>) reply.getValue()).get("result");
    }

    private void deliver(Tag tag) {
        handler.onNFCIntent(activity, new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    @Test
    public void enableRegistersDispatchAndTagsReachThePlugin() {
        assertEquals(true, result(call("enable")));
        assertSame(activity, nfc.getEnabledActivity());

        Tag tag = ShadowNfcAdapter.createMockTag();
        deliver(tag);
        assertSame(tag, FlutterNfcKitPlugin.Companion.getTag());
    }

    @Test
    public void disableStopsDispatchAndLaterTagsAreDropped() {
        call("enable");
        Tag first = ShadowNfcAdapter.createMockTag();
        deliver(first);

        assertEquals(true, result(call("disable")));
        assertSame(activity, nfc.getDisabledActivity());
        deliver(ShadowNfcAdapter.createMockTag());
        assertSame(first, FlutterNfcKitPlugin.Companion.getTag());
    }

    @Test
    public void enableWithNfcOffRepliesOnceWithItsCode() {
        nfc.setEnabled(false);
        DartMessenger.Reply reply = call("enable");
        assertEquals(12602, JSON.parseObject((String) result(reply)).getIntValue("code"));
        assertEquals(null, nfc.getEnabledActivity());

        assertTrue(String.valueOf(call("scan").getValue()).contains("had not method"));
    }

    @Test
    public void writeTagWritesTheTextRecord() throws Exception {
        List<NdefMessage> written = new ArrayList<>();
        Tag tag = ndefTag(written);

        NdefMessage message = new NdefMessage(new NdefRecord[]{NFCCallHandler.createTextRecord("工号 42")});
        assertTrue(NFCCallHandler.writeTag(message, tag));

        assertEquals(1, written.size());
        NdefRecord record = written.get(0).getRecords()[0];
        assertEquals(NdefRecord.TNF_WELL_KNOWN, record.getTnf());
        assertArrayEquals(NdefRecord.RTD_TEXT, record.getType());
        byte[] payload = record.getPayload();
        // status byte: UTF-8, language code length 2 ("zh"), then the text
        assertEquals(2, payload[0]);
        assertEquals("zh", new String(payload, 1, 2, StandardCharsets.US_ASCII));
        assertEquals("工号 42", new String(payload, 3, payload.length - 3, StandardCharsets.UTF_8));

        // a tag without NDEF gives false instead of throwing
        assertFalse(NFCCallHandler.writeTag(message, ShadowNfcAdapter.createMockTag()));
    }

    /** A writable NDEF tag whose tag service keeps each message written to it. */
    private static Tag ndefTag(List<NdefMessage> written) {
        INfcTag service = (INfcTag) Proxy.newProxyInstance(INfcTag.class.getClassLoader(),
                new Class<?>[]{INfcTag.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "isTagUpToDate":
                        case "isNdef":
                            return true;
                        case "ndefWrite":
                            written.add((NdefMessage) args[1]);
                            return 0;
                        default:
                            return method.getReturnType() == int.class ? 0 : null;
                    }
                });
        Bundle extras = new Bundle();
        extras.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, 256);
        extras.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
        extras.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        Tag tag = new Tag(new byte[]{1, 2, 3, 4}, new int[]{TagTechnology.NDEF}, new Bundle[]{extras}, 1, 0L, service);
        // Robolectric's ShadowBasicTagTechnology.connect only flags the connection: set the tag's
        // connected technology as the NFC service's connect does.
        tag.setConnectedTechnology(TagTechnology.NDEF);
        return tag;
    }
}
