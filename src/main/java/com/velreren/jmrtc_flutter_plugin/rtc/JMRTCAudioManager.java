package com.velreren.jmrtc_flutter_plugin.rtc;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.velreren.jmrtc_flutter_plugin.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Audio routing and focus for a call on Android's AudioManager. While started, the audio mode is
 * MODE_IN_COMMUNICATION, the available routes follow the connected devices, and one route is
 * selected; stop restores the mode, speaker and microphone state found at start.
 */
public class JMRTCAudioManager {
    private static final String TAG = "JMRTCAudioManager";

    /**
     * Audio routes. The numbers are the route values exchanged with Dart ("route",
     * "selectedDevice", "getAudioRoute"): NONE 0, SPEAKER_PHONE 1, WIRED_HEADSET 2, EARPIECE 3,
     * BLUETOOTH 4. The Dart side is absent, so they are chosen here (see the README).
     */
    public enum AudioDevice {
        NONE(0), SPEAKER_PHONE(1), WIRED_HEADSET(2), EARPIECE(3), BLUETOOTH(4);

        private final int value;

        AudioDevice(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** An unknown number gives NONE. */
        public static AudioDevice fromInt(int value) {
            for (AudioDevice device : values()) {
                if (device.value == value) {
                    return device;
                }
            }
            return NONE;
        }
    }

    /** Route events; all arrive on the main thread. */
    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);

        void onAudioDeviceAvailable(AudioDevice device, Set<AudioDevice> availableAudioDevices);

        void onAudioDeviceUnAvailable(AudioDevice device, Set<AudioDevice> availableAudioDevices);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents events;
    private MusicFocusable focusListener;
    private boolean running;
    private int savedAudioMode;
    private boolean savedSpeakerphoneOn;
    private boolean savedMicrophoneMute;
    private AudioDevice defaultAudioDevice;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private Set<AudioDevice> audioDevices = new HashSet<>();
    private AudioDeviceCallback audioDeviceCallback;

    private final AudioManager.OnAudioFocusChangeListener focusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    Log.i(TAG, "onAudioFocusChange:" + focusChange);
                    MusicFocusable listener = focusListener;
                    if (listener == null) {
                        return;
                    }
                    // Gains are positive, losses negative.
                    if (focusChange > 0) {
                        listener.onGainedAudioFocus();
                    } else {
                        listener.onLostAudioFocus(
                                focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK, focusChange);
                    }
                }
            };

    public static JMRTCAudioManager create(Context context) {
        return new JMRTCAudioManager(context);
    }

    /** True while the phone rings or is in a cellular call; false when the state can't be read. */
    public static boolean isPhoneCallTalking(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            int callState = tm.getCallState();
            Log.i(TAG, "phone call talking state:" + callState);
            return callState != TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception e) {
            Log.e(TAG, "get is gsm talking failed.", e);
        }
        return false;
    }

    private JMRTCAudioManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        defaultAudioDevice = hasEarpiece() ? AudioDevice.EARPIECE : AudioDevice.SPEAKER_PHONE;
    }

    /**
     * Starts call audio and selects a route (onAudioDeviceChanged). A call while started only
     * replaces the events listener.
     */
    public void start(AudioManagerEvents audioManagerEvents) {
        events = audioManagerEvents;
        if (running) {
            return;
        }
        running = true;
        savedAudioMode = audioManager.getMode();
        savedSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        savedMicrophoneMute = audioManager.isMicrophoneMute();
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        audioManager.setMicrophoneMute(false);
        audioDevices = currentAudioDevices();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            audioDeviceCallback = new AudioDeviceCallback() {
                @Override
                public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
                    updateAudioDevices();
                }

                @Override
                public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
                    updateAudioDevices();
                }
            };
            audioManager.registerAudioDeviceCallback(audioDeviceCallback, new Handler(Looper.getMainLooper()));
        }
        Log.i(TAG, "start, available devices:" + audioDevices);
        autoSelectAudioDevice();
    }

    /** Ends call audio: gives up focus and restores the state found at start. */
    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        if (audioDeviceCallback != null) {
            audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
            audioDeviceCallback = null;
        }
        abandonAudioFocus();
        if (selectedAudioDevice == AudioDevice.BLUETOOTH) {
            setBluetoothSco(false);
        }
        audioManager.setSpeakerphoneOn(savedSpeakerphoneOn);
        audioManager.setMicrophoneMute(savedMicrophoneMute);
        audioManager.setMode(savedAudioMode);
        selectedAudioDevice = AudioDevice.NONE;
        audioDevices = new HashSet<>();
        events = null;
        Log.i(TAG, "stop");
    }

    /** Routes audio to device if it is available; otherwise nothing changes. */
    public void selectAudioDevice(AudioDevice device) {
        if (!audioDevices.contains(device)) {
            Log.e(TAG, "can not select " + device + ", available:" + audioDevices);
            return;
        }
        if (selectedAudioDevice == AudioDevice.BLUETOOTH && device != AudioDevice.BLUETOOTH) {
            setBluetoothSco(false);
        }
        switch (device) {
            case SPEAKER_PHONE:
                audioManager.setSpeakerphoneOn(true);
                break;
            case BLUETOOTH:
                audioManager.setSpeakerphoneOn(false);
                setBluetoothSco(true);
                break;
            default:
                audioManager.setSpeakerphoneOn(false);
                break;
        }
        if (device != selectedAudioDevice) {
            selectedAudioDevice = device;
            Log.i(TAG, "selected audio device:" + device);
            if (events != null) {
                events.onAudioDeviceChanged(device, getAudioDevices());
            }
        }
    }

    public AudioDevice getSelectedAudioDevice() {
        return selectedAudioDevice;
    }

    /** Picks Bluetooth, else a wired headset, else the default device, else the speaker. */
    public void autoSelectAudioDevice() {
        AudioDevice device;
        if (audioDevices.contains(AudioDevice.BLUETOOTH)) {
            device = AudioDevice.BLUETOOTH;
        } else if (audioDevices.contains(AudioDevice.WIRED_HEADSET)) {
            device = AudioDevice.WIRED_HEADSET;
        } else if (audioDevices.contains(defaultAudioDevice)) {
            device = defaultAudioDevice;
        } else {
            device = AudioDevice.SPEAKER_PHONE;
        }
        selectAudioDevice(device);
    }

    /** The route that auto-selection falls back to; the earpiece stands for the speaker on devices without one. */
    public void setDefaultAudioDevice(AudioDevice device) {
        if (device == AudioDevice.NONE) {
            Log.e(TAG, "invalid default audio device:" + device);
            return;
        }
        defaultAudioDevice = device == AudioDevice.EARPIECE && !hasEarpiece() ? AudioDevice.SPEAKER_PHONE : device;
    }

    /** focusType is an AudioManager.AUDIOFOCUS_GAIN* value; true when granted. */
    public boolean requestAudioFocus(int focusType) {
        int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_VOICE_CALL, focusType);
        Log.i(TAG, "requestAudioFocus:" + focusType + " result:" + result);
        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public boolean abandonAudioFocus() {
        return audioManager.abandonAudioFocus(focusChangeListener) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void setAudioFocusListener(MusicFocusable listener) {
        focusListener = listener;
    }

    private Set<AudioDevice> getAudioDevices() {
        return Collections.unmodifiableSet(new HashSet<>(audioDevices));
    }

    /** Reports each route that came or went since the last look. */
    private void updateAudioDevices() {
        if (!running) {
            return;
        }
        Set<AudioDevice> previous = audioDevices;
        audioDevices = currentAudioDevices();
        Log.i(TAG, "available devices:" + audioDevices);
        for (AudioDevice device : previous) {
            if (!audioDevices.contains(device) && events != null) {
                events.onAudioDeviceUnAvailable(device, getAudioDevices());
            }
        }
        for (AudioDevice device : audioDevices) {
            if (!previous.contains(device) && events != null) {
                events.onAudioDeviceAvailable(device, getAudioDevices());
            }
        }
    }

    /**
     * The speaker always; the earpiece on phones; a wired or USB headset and a Bluetooth SCO
     * headset when connected (before API 23 only the wired headset is seen).
     */
    private Set<AudioDevice> currentAudioDevices() {
        Set<AudioDevice> devices = new HashSet<>();
        devices.add(AudioDevice.SPEAKER_PHONE);
        if (hasEarpiece()) {
            devices.add(AudioDevice.EARPIECE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
                switch (info.getType()) {
                    case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                    case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                    case AudioDeviceInfo.TYPE_USB_HEADSET:
                        devices.add(AudioDevice.WIRED_HEADSET);
                        break;
                    case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                        devices.add(AudioDevice.BLUETOOTH);
                        break;
                    default:
                        break;
                }
            }
        } else if (audioManager.isWiredHeadsetOn()) {
            devices.add(AudioDevice.WIRED_HEADSET);
        }
        return devices;
    }

    private void setBluetoothSco(boolean on) {
        if (on) {
            audioManager.startBluetoothSco();
        } else {
            audioManager.stopBluetoothSco();
        }
        audioManager.setBluetoothScoOn(on);
    }

    private boolean hasEarpiece() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
