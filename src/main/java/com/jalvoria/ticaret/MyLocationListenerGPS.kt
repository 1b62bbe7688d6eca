/*
 * Receives location updates and passes each non-null fix on as a "latitude,longitude" string,
 * choosing the receiver by the type flag: 0 calls konumtamam on the AdresEkle instance, any other
 * value calls it on the AdresDegis instance.
 */
package com.jalvoria.ticaret

import android.location.Location
import android.location.LocationListener
import android.os.Bundle

class MyLocationListenerGPS(adres: AdresEkle, adresdegis: AdresDegis, t: Int) : LocationListener {
    var adres = adres
    var degis = adresdegis
    var tip = t

    override fun onLocationChanged(location: Location?) {
        if(location!=null){
            val loc="${location.longitude},${location.latitude}"
            System.out.println(loc)

            // The printed string is longitude first, but konumtamam gets latitude first, e.g. lat
            // 41.0 and lon 29.0 are passed as "41.0,29.0".
            val loc2="${location.latitude},${location.longitude}"
            if(tip==0) {
                adres.konumtamam(loc2)
            }else{
                degis.konumtamam(loc2)
            }

        }else{
            System.out.println("lokasyon null")
        }

    }

    override fun onProviderDisabled(provider: String?) {

    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    override fun onProviderEnabled(provider: String?) {

    }

}
