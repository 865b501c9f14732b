/*
 * Turns the screen off while the proximity sensor reports something close, and separately wakes
 * the screen with the keyguard disabled. A lazily created singleton keeps the sensor, the power
 * manager and a proximity screen-off wake lock. registerWakeLock creates them and subscribes a
 * listener that acquires the lock on a reading of 0 and releases it otherwise, and
 * unRegisterWakeLock unsubscribes and releases it. wakeUpAndUnlock is static and touches none of
 * this state.
 */
package com.velreren.gzb.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

/**
 * @描述 距离传感器息屏及唤醒解锁工具类
 */

public class WakeLockTools {

    SensorManager mSensorManager;

    Sensor mSensor;

    PowerManager mPowerManager;

    /**
     * Null before registerWakeLock and after unRegisterWakeLock, and the listener returns early
     * while it is null.
     */
    PowerManager.WakeLock mWakeLock;

    public static final String TAG = "WakeLockTools";

    private WakeLockTools() {

    }

    public static WakeLockTools getInstance() {
        // The holder class is initialised on the first call, so the instance is built lazily and
        // only once.
        return WakeLockToolsInstance.instance;
    }

    private static class WakeLockToolsInstance {
        private final static WakeLockTools instance = new WakeLockTools();
    }


    public void registerWakeLock(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mPowerManager = (PowerManager) context.getSystemService(context.POWER_SERVICE);
        mWakeLock = mPowerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        // Without a proximity sensor nothing is subscribed and the lock is never acquired, though
        // unRegisterWakeLock can still run.
        if (mSensor != null) {
            mSensorManager.registerListener(mWakeLockSensorListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    SensorEventListener mWakeLockSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (mWakeLock == null) {
                return;
            }
            // Exactly 0 counts as near and any other distance as away. The isHeld checks keep one
            // acquire per release, since wake locks are reference counted by default.
            if (event.values[0] == 0.0) {
                if (!mWakeLock.isHeld()) {
                    //贴近手机
                    mWakeLock.acquire();
                }
            } else {
                //离开手机
                if (mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    public void unRegisterWakeLock() {
        if (mSensorManager == null) {
            return;
        }
        if (mWakeLock == null) {
            return;
        }
        mSensorManager.unregisterListener(mWakeLockSensorListener);
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        // Clearing the lock turns any late sensor event into a no-op.
        mWakeLock = null;
        mPowerManager = null;
    }

    /**
     * 唤醒并解锁设备
     *
     * @param context
     */
    public static void wakeUpAndUnlock(Context context) {
        try {
            //解锁
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");
            //禁用显示键盘锁定
            kl.disableKeyguard();
            //获取电源管理器对象
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Becomes true only when the device is not interactive, and only then is the screen
            // woken.
            boolean screenOn = false;
            if (Build.VERSION.SDK_INT >= 20) {
                // 如果API level 20及以上使用 这个方法检测屏幕状态
                screenOn = !pm.isInteractive();
            } else {
                // 否则使用 这个过时的方法
                screenOn = !pm.isScreenOn();
            }
            // Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on, and the lock is then
            // released straight away, so nothing stays held.
            if (screenOn) {
                //获取PowerManager.WakeLock对象,后面的参数|表示同时传入两个值,最后的是调试用的Tag
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP |
                        PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
                //点亮屏幕
                wl.acquire();
                //释放
                wl.release();
            }
        } catch (Exception e) {
            Log.e(TAG, "CAN NOT WAKE UP AN UNLOCK:" + e);
        }

    }
}
