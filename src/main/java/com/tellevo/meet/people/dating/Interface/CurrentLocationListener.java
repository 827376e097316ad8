/*
 * Callback pair that delivers a LatLng on success or signals failure.
 */
package com.tellevo.meet.people.dating.Interface;

import com.google.android.gms.maps.model.LatLng;

public interface CurrentLocationListener {
    void currentLocationLatLong(LatLng latLng);

    void getCurrentLocationFaild();
}
