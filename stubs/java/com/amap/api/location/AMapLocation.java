// Stand-in for the AMap (Gaode) location SDK 1.x, which no registry serves; the app calls its
// ProGuard names. Only what the app uses is here.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

/**
 * A fix with the place it lies in. a() is getAMapException(): error code 0 means the fix is good.
 */
public class AMapLocation extends Location {

    private final AMapLocException exception;
    String province = "";
    String city = "";
    String district = "";
    String street = "";
    String cityCode = "";

    AMapLocation(String provider, int errorCode, String errorMessage) {
        super(provider);
        exception = new AMapLocException(errorCode, errorMessage);
    }

    /** getAMapException */
    public AMapLocException a() {
        return exception;
    }

    /** getProvince */
    public String b() {
        return province;
    }

    /** getCity */
    public String c() {
        return city;
    }

    /** getDistrict */
    public String d() {
        return district;
    }

    /** getCityCode */
    public String e() {
        return cityCode;
    }

    /** getAddress: street, district, city, province, the parts that are known */
    public String g() {
        // Built here from the known parts, street first and joined by commas; the SDK's getAddress
        // gives the address its service returns.
        StringBuilder address = new StringBuilder();
        for (String part : new String[]{street, district, city, province}) {
            if (part.length() > 0) {
                if (address.length() > 0) {
                    address.append(", ");
                }
                address.append(part);
            }
        }
        return address.toString();
    }

    /** getStreet */
    public String h() {
        return street;
    }
}
