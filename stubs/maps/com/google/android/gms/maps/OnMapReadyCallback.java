// Stand-in for the Google Maps SDK, for running under Robolectric (no Google Play services there).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
