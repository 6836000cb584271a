package com.amap.api.services.geocoder;

/** Stand-in for AMap search SDK's GeocodeResult (see GeocodeSearch): forward geocoding is not called by this app. */
public class GeocodeResult {
}
