package com.amap.api.services.geocoder;

/** Stand-in for AMap search SDK's RegeocodeResult (see GeocodeSearch). */
public class RegeocodeResult {
    private final RegeocodeAddress address;

    RegeocodeResult(RegeocodeAddress address) {
        this.address = address;
    }

    public RegeocodeAddress getRegeocodeAddress() {
        return address;
    }
}
