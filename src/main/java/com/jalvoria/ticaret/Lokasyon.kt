/*
 * Gets one location fix for the address screens. The constructor asks for location permission when
 * neither level is granted, then calls lokasyonAl. That method requests a single fine-accuracy
 * update, delivered to a MyLocationListenerGPS built from the two screens and the type value t.
 */
package com.jalvoria.ticaret

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Criteria
import android.location.LocationManager

import androidx.core.app.ActivityCompat

class Lokasyon(
    c: Activity,
    ae: com.jalvoria.ticaret.AdresEkle,
    ad: com.jalvoria.ticaret.AdresDegis,
    t: Int
) {
    var requestcode = 11212
    var tip = t
    var adres: com.jalvoria.ticaret.AdresEkle = ae
    var degis: com.jalvoria.ticaret.AdresDegis = ad
    lateinit var a: Activity
    lateinit var locationManager: LocationManager
    init {
        a = c
        // 1. İzinler Kontrol Ediliyor
        if (ActivityCompat.checkSelfPermission(
                c,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                c,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // The permission request is answered asynchronously, so the lokasyonAl call at the end
            // of init still sees no permission and does nothing.
            ActivityCompat.requestPermissions(
                c,
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), requestcode
            )
        }
        locationManager = c.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        lokasyonAl()
    }

    fun lokasyonAl() {

        // With neither permission granted, the method returns without asking for a location.
        if (ActivityCompat.checkSelfPermission(
                a,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                a,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {

        }
        else {
            println("Konum alınıyor")
            val criteria = Criteria()
            criteria.accuracy = Criteria.ACCURACY_FINE
            (a as MainActivity).load(true)
            // A null looper makes the listener's callbacks run on the calling thread's looper.
            locationManager.requestSingleUpdate(
                criteria,
                MyLocationListenerGPS(adres,degis,tip),
                null)

        }
    }
}
