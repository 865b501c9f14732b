package com.velreren.gzb.location.data;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSON;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A location fix as sent to Dart (Location.onLocation) and to the upload server. Every getter
 * returns a type the Flutter codec carries: poiList is a JSON array string of FakePoi.
 * Coordinates are those of the platform fix (WGS84).
 */
public class NativeLocation {

    /** locType of a satellite fix. */
    public static final int LOC_TYPE_GPS = 61;
    /** locType of a network or fused fix. */
    public static final int LOC_TYPE_NETWORK = 161;

    private String locTime = "";
    private int locType;
    private double radius;
    private double latitude;
    private double longitude;
    private double altitude;
    private double speed;
    private String country = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";
    private String address = "";
    private String locationDetail = "";
    private String poiList = "[]";
    private long callbackTime = System.currentTimeMillis();
    private int errorCode;
    private String errorInfo = "";

    public NativeLocation() {
    }

    /**
     * Builds the bean from a fix and the addresses found for it (the first address fills the
     * address fields; every address becomes one entry of poiList).
     */
    public static NativeLocation Location2NativeLocation(String coorType, Location location, List<Address> addresses) {
        NativeLocation nativeLocation = new NativeLocation();
        nativeLocation.locTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(location.getTime()));
        nativeLocation.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? LOC_TYPE_GPS : LOC_TYPE_NETWORK;
        nativeLocation.radius = location.getAccuracy();
        nativeLocation.latitude = location.getLatitude();
        nativeLocation.longitude = location.getLongitude();
        nativeLocation.altitude = location.getAltitude();
        nativeLocation.speed = location.getSpeed();
        if (addresses != null && !addresses.isEmpty()) {
            Address first = addresses.get(0);
            nativeLocation.country = nonNull(first.getCountryName());
            nativeLocation.province = nonNull(first.getAdminArea());
            nativeLocation.city = nonNull(first.getLocality());
            nativeLocation.district = nonNull(first.getSubLocality());
            nativeLocation.street = nonNull(first.getThoroughfare());
            nativeLocation.address = nonNull(first.getAddressLine(0));
            nativeLocation.locationDetail = nonNull(first.getFeatureName());
            List<FakePoi> pois = new ArrayList<>();
            for (Address item : addresses) {
                pois.add(new FakePoi(nonNull(item.getAddressLine(0)), nonNull(item.getFeatureName())));
            }
            nativeLocation.poiList = JSON.toJSONString(pois);
        }
        return nativeLocation;
    }

    /**
     * Looks the address up with the platform Geocoder on the calling thread; a failed lookup
     * leaves the address fields empty.
     */
    public static NativeLocation Location2NativeLocation(Context context, String coorType, Location location) {
        List<Address> addresses = null;
        try {
            addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (Exception e) {
            // no address: the fix alone is reported
        }
        return Location2NativeLocation(coorType, location, addresses);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    public String getLocTime() {
        return locTime;
    }

    public int getLocType() {
        return locType;
    }

    public double getRadius() {
        return radius;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public double getSpeed() {
        return speed;
    }

    public String getCountry() {
        return country;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getAddress() {
        return address;
    }

    public String getLocationDetail() {
        return locationDetail;
    }

    public String getPoiList() {
        return poiList;
    }

    public long getCallbackTime() {
        return callbackTime;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    @Override
    public String toString() {
        return "NativeLocation{" +
                "locTime='" + locTime + '\'' +
                ", locType=" + locType +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                ", address='" + address + '\'' +
                ", errorCode=" + errorCode +
                ", errorInfo='" + errorInfo + '\'' +
                '}';
    }
}
