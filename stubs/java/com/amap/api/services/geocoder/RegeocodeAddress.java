package com.amap.api.services.geocoder;

/** Stand-in for AMap search SDK's RegeocodeAddress (see GeocodeSearch); only the getters this app calls. */
public class RegeocodeAddress {
    private final String province;
    private final String city;
    private final String district;
    private final String township;

    RegeocodeAddress(String province, String city, String district, String township) {
        this.province = province;
        this.city = city;
        this.district = district;
        this.township = township;
    }

    /**
     * This joins province, city, district and township. The SDK's version returns the formatted
     * address that the server sends.
     */
    public String getFormatAddress() {
        return province + city + district + township;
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

    public String getTownship() {
        return township;
    }
}
