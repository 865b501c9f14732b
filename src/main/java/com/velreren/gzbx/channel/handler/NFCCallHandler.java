package com.velreren.gzbx.channel.handler;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.velreren.gzb.R;
import com.velreren.gzbx.channel.BaseChannel;
import com.velreren.gzbx.channel.ChannelAsynResult;
import com.velreren.gzbx.channel.ChannelErrorResult;
import com.velreren.gzbx.channel.ChannelResult;
import com.velreren.gzbx.logger.MyLog;

import im.nfc.flutter_nfc_kit.FlutterNfcKitPlugin;

import io.flutter.plugin.common.MethodChannel;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Bridges NFC calls from the Flutter channel to Android foreground dispatch, and passes discovered
 * tags to flutter_nfc_kit.
 */
public class NFCCallHandler implements BaseHandler {

    private static final String TAG = "NFCCallHandler";
    private static final int CODE_OK = 200;
    private static final int CODE_PARAM_ERROR = 204;
    private static final int CODE_FAIL = 400;
    private static final int CODE_NOT_FOUND = 404;
    private static final int CODE_NFC_NOT_SUPPORTED = 12601;
    private static final int CODE_NFC_NOT_ENABLED = 12602;
    private static final int CODE_TAG_ERROR = 12603;

    private Activity mActivity;
    private BaseChannel mChannel;
    private String nfcJson;
    /**
     * Pending channel replies, oldest first. Compound steps on this list also lock on the list
     * itself.
     */
    private final List<MethodChannel.Result> resultLis = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean isWriting = false;
    /**
     * Kept true across onPause so that onResume can register dispatch again. Only disable clears
     * it.
     */
    private boolean isNfcForegroundDispatchEnabled;

    /**
     * Makes repeated enable calls return true without registering dispatch a second time.
     */
    private boolean hadEnable = false;  // 是否初始化过

    public void initialize(Activity mActivity, BaseChannel mChannel) {
        MyLog.i(TAG,"[Native-NFC-#-NFCCallHandler.initialize] :");
        this.mActivity = mActivity;
        this.mChannel = mChannel;
    }

    @Override
    public ChannelResult handle(String fun, Map<String, Object> args, MethodChannel.Result result) {
        MyLog.i(TAG,"[Native-NFC-#-NFCCallHandler.handle] :" + fun);
        try {
            switch (fun) {
                case "enable":

                    try {
                        // isNfcUseless has already replied with code 12601 or 12602 through result,
                        // so the channel must not reply again.
                        if (isNfcUseless(result,fun)) {
                            return new ChannelAsynResult();
                        }

                        if (hadEnable) {
                            return new ChannelResult(fun, ChannelResult.TYPE_BOOL, true);
                        }

                        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(mActivity);
                        if (nfcAdapter != null) {
                            // SINGLE_TOP sends the tag intent to the running activity instance
                            // instead of starting a new one.
                            Intent intent = new Intent(mActivity, mActivity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, 0, intent,
                                    PendingIntent.FLAG_MUTABLE);
                            // Null filters and tech lists send every discovered tag to this
                            // activity while it is in the foreground.
                            nfcAdapter.enableForegroundDispatch(mActivity,
                                    pendingIntent,
                                    null,
                                    null);

                            isNfcForegroundDispatchEnabled = true;
                            hadEnable = true;
                            return new ChannelResult(fun, ChannelResult.TYPE_BOOL, true);
                        }
                        // No adapter means dispatch was not registered, so a later enable must try
                        // again.
                        hadEnable = false;
                        return new ChannelResult(fun, ChannelResult.TYPE_BOOL, false);
                    } catch (Exception e) {
                        MyLog.e(TAG,"[Native-NFC-#-NFCCallHandler.] " + fun +" exception:"+ e.getMessage(),e);
                        hadEnable = false;
                        return new ChannelResult(fun, ChannelResult.TYPE_BOOL, false);
                    }

                case "disable":

                    // State is cleared before the adapter call, so tags are ignored even if that
                    // call throws.
                    resultLis.clear();
                    nfcJson = "";
                    isNfcForegroundDispatchEnabled = false;
                    try {
                        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(mActivity);
                        if (nfcAdapter != null) {
                            nfcAdapter.disableForegroundDispatch(mActivity);
                        }
                    } catch (Exception e) {
                        MyLog.e(TAG,"[Native-NFC-#-NFCCallHandler.] " + fun +" exception:"+ e.getMessage(),e);
                    }

                    // Reset so the next enable registers dispatch again instead of returning
                    // early.
                    hadEnable = false;
                    return new ChannelResult("disable", ChannelResult.TYPE_BOOL, true);

            }
        } catch (Exception e) {
            MyLog.e(TAG,"[Native-NFC-#-NFCCallHandler.] " + fun +" exception:"+ e.getMessage(),e);
            return new ChannelErrorResult("exception:"+ e.getMessage());
        }
        // Reached only for a fun name other than enable or disable.
        return new ChannelErrorResult("had not method");
    }

    public void onNFCIntent(Context context, Intent intent) {
        MyLog.i(TAG, "[Native-NFC-#-NFCCallHandler.] onNFCIntent isNfcForegroundDispatchEnabled:"+isNfcForegroundDispatchEnabled);
        // Tags that arrive while dispatch is off are dropped without being passed on.
        if (isNfcForegroundDispatchEnabled){
            final Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if(tag != null){
                FlutterNfcKitPlugin.Companion.handleTag(tag);
            }
        }
    }

    private void handleOnWrite(Context context, Intent intent) {
        if (isWriting) {
            return;
        }
        isWriting = true;
        final MethodChannel.Result result = pollResult();
        if (result == null) {
            MyLog.e(TAG,"[Native-NFC-#-NFCCallHandler.handleOnWrite] error: result is null");
            isWriting = false;
            return;
        }

        JSONObject dataObj = new JSONObject();
        final String content = nfcJson;
        if (TextUtils.isEmpty(content)) {
            dataObj.put("message", context.getString(R.string.replenish_parameter_error));
            dataObj.put("code", CODE_PARAM_ERROR);
            result.success(new ChannelResult("write", ChannelResult.TYPE_JSON, dataObj).toChannelResultMap());
            isWriting = false;
            return;
        }
        Tag tag;
        if (Build.VERSION.SDK_INT >= 33) {
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG, Tag.class);
        } else {
            // noinspection deprecation
            tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        }
        if (tag == null) {
            MyLog.e(TAG,"[Native-NFC-#-NFCCallHandler.handleOnWrite] error: tag is null");
            dataObj.put("message", context.getString(R.string.replenish_parameter_error));
            dataObj.put("code", CODE_TAG_ERROR);
            result.success(new ChannelResult("write", ChannelResult.TYPE_JSON, dataObj).toChannelResultMap());
            isWriting = false;
            return;
        }
        NdefMessage ndefMessage = new NdefMessage(new NdefRecord[]{createTextRecord(content)});

        boolean success = writeTag(ndefMessage, tag);
        if (success) {
            dataObj.put("message",context.getString(R.string.ok));
            dataObj.put("code",CODE_OK);
            MyLog.d(TAG,"nfcWriteMessage success content:" + content);
        }else{
            dataObj.put("message",context.getString(R.string.main_fail));
            dataObj.put("code",CODE_FAIL);
            MyLog.e(TAG,"[Native-NFC-#-NFCCallHandler.handleOnWrite] error: writeTag is fail");
        }
        result.success(new ChannelResult("write", ChannelResult.TYPE_JSON, dataObj).toChannelResultMap());

        try {
            NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(mActivity);
            if (nfcAdapter != null) {
                nfcAdapter.disableForegroundDispatch(mActivity);
            }
        } catch (Exception e) {
            MyLog.e(TAG,"[Native-NFC-#-NFCCallHandler.handleOnWrite] error:"+ e.getMessage(),e);
        }

        isWriting = false;
    }

    private MethodChannel.Result pollResult() {
        // isEmpty and remove must run under one lock, or two callers could both pass the check on
        // the last item.
        synchronized (resultLis) {
            if (!resultLis.isEmpty()) {
                MethodChannel.Result result = resultLis.remove(0);
                return result;
            }
        }
        return null;
    }

    //创建标签写入
    public static NdefRecord createTextRecord(String content) {
        //设置语言 US-ASCII
        byte[] langBytes = Locale.CHINA.getLanguage().getBytes(Charset.forName("US-ASCII"));
        Charset utfEncoding = Charset.forName("UTF-8");
        byte[] textBytes = content.getBytes(utfEncoding);
        int utfBit = 0;
        char status = (char) (utfBit + langBytes.length);
        byte[] data = new byte[1 + langBytes.length + textBytes.length];
        data[0] = (byte) status;
        System.arraycopy(langBytes, 0, data, 1, langBytes.length);
        System.arraycopy(textBytes, 0, data, 1 + langBytes.length,
                textBytes.length);
        NdefRecord record = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
                NdefRecord.RTD_TEXT, new byte[0], data);
        return record;
    }

    //写入标签
    public static boolean writeTag(NdefMessage mNdefMsg, Tag atag) {
        Ndef ndef = null;
        try {
            // Ndef.get gives null for a tag without NDEF support. The exception that follows is
            // caught, so the result is false.
            ndef = Ndef.get(atag);// 获得一个NDEF类型的标签
            ndef.connect();// 打开一个连接
            ndef.writeNdefMessage(mNdefMsg);// 往标签写数据
            return true;
        } catch (Exception e) {
            String tip = "writeTag faiel error:" + e.getMessage();
            MyLog.e(TAG,tip);
        } finally {
            if (ndef != null) {
                try {
                    ndef.close();
                } catch (Exception e) {
                    MyLog.e(TAG,"writeTag close error:" + e.getMessage());
                }
            }
        }
        return false;
    }

    private String parseTextRecord(NdefRecord ndefRecord) throws Exception{
        byte[] payload = ndefRecord.getPayload();
        String textEncoding = (payload[0] & 128) == 0 ? "UTF-8" : "UTF-16";
        int languageCodeLength = payload[0] & 63;
        return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
    }

    /**
     * Android removes foreground dispatch in onPause, so it has to be registered again on each
     * resume while enabled.
     */
    public void onResume() {
        MyLog.i(TAG, "[Native-NFC-#-NFCCallHandler.] onResume");
        if (mActivity != null && isNfcForegroundDispatchEnabled) {
            try {
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(mActivity);
                if (nfcAdapter != null) {
                    Intent intent = new Intent(mActivity, mActivity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, 0, intent,
                            PendingIntent.FLAG_MUTABLE);
                    nfcAdapter.enableForegroundDispatch(mActivity,
                            pendingIntent,
                            null,
                            null);

                    isNfcForegroundDispatchEnabled = true;
                }
            } catch (Exception e) {
                MyLog.e(TAG, "[Native-NFC-#-NFCCallHandler.] onResume exception:"+e.getMessage(),e);
            }
        }
        MyLog.i(TAG, "[Native-NFC-#-NFCCallHandler.] onResume nfcEnable:" + isNfcForegroundDispatchEnabled);
    }

    /**
     * The enabled flag is left as it is, so the next onResume restores dispatch.
     */
    public void onPause() {
        MyLog.i(TAG, "[Native-NFC-#-NFCCallHandler.] onPause");
        if (mActivity != null) {
            try {
                NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(mActivity);
                if (nfcAdapter != null) {
                    nfcAdapter.disableForegroundDispatch(mActivity);
                }
            } catch (Exception e) {
                MyLog.e(TAG, "[Native-NFC-#-NFCCallHandler.] onPause exception:"+e.getMessage(),e);
            }
        }
    }

    /**
     * Replies through result.success with a JSON code and message, then drops every queued reply.
     * A null result sends nothing and leaves the queue unchanged.
     */
    private void sendErrorResult(MethodChannel.Result result, String msg, int code, String fun) {
        JSONObject obj = new JSONObject();
        obj.put("message", msg);
        obj.put("code", code);

        ChannelResult realResult = new ChannelResult(fun, ChannelResult.TYPE_JSON, obj);
        if (result != null) {
            result.success(realResult.toChannelResultMap());
            resultLis.clear();
        }
    }

    /**
     * Returns true when the device has no NFC adapter or NFC is switched off. The error has
     * already been sent to result.
     */
    private boolean isNfcUseless(MethodChannel.Result result,String fun){
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(mActivity);
        if (nfcAdapter == null) {
            sendErrorResult(result, "设备不支持 NFC", CODE_NFC_NOT_SUPPORTED, fun);
            return true;
        } else if (!nfcAdapter.isEnabled()) {
            sendErrorResult(result, "需要打开 NFC开关", CODE_NFC_NOT_ENABLED, fun);
            return true;
        }
        return false;
    }

    private void enableForegroundDispatch(IntentFilter[] intentFilters, String[][] techLists) {
        Intent intent = new Intent(mActivity, mActivity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(mActivity, 0, intent,
                PendingIntent.FLAG_MUTABLE);
        NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(mActivity);
        if (nfcAdapter != null) {
            nfcAdapter.enableForegroundDispatch(mActivity, pendingIntent, intentFilters, techLists);
        }
    }

}
