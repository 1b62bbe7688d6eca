/*
 * Activity hosting the membership fragments. It restores a saved login at start-up, stores a new
 * one when registration finishes, and otherwise hands off to MainActivity. Fragments share state
 * with it through page and login, and with the rest of the app through the Helper singleton's
 * token and userEmail.
 */
package com.jalvoria.ticaret.Uyelik

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.navigation.fragment.findNavController
import com.jalvoria.ticaret.Helper
import com.jalvoria.ticaret.MainActivity
import com.jalvoria.ticaret.R
import com.jalvoria.ticaret.Renkler
import com.onesignal.OneSignal
import kotlinx.android.synthetic.main.activity_uyelik.*

class Uyelik : AppCompatActivity() {
    // This is 0 at start; the register and forgot fragments set it to 1, and onBackPressed reads
    // it to choose between opening MainActivity and returning to FLogin.
    var page: Int = 0
    lateinit var prefs: SharedPreferences
    var helper = Helper.ins()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_uyelik)


        ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE),
            1111
        )
        prefs = getSharedPreferences(helper.PREFS_FILENAME, Context.MODE_PRIVATE)


        //OneSignal
        OneSignal.startInit(this)
            .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
            .unsubscribeWhenNotificationsAreDisabled(true)
            .init()
        Renkler.init(this)
        // A saved session is copied into Helper here, so it is in place before MainActivity is
        // started below.
        if (prefs.getBoolean("isLogged", false)) {
            val userEmail = prefs.getString("userEmail", "")
            val token = prefs.getString("token", "")
            helper.token = token
            helper.userEmail = userEmail
            OneSignal.setEmail(userEmail!!)
        }
        // Unless Helper.isLogging was set elsewhere, MainActivity opens right away. The flag is
        // cleared, so only this one start shows the membership screens.
        if (!helper.isLogging){
            startActivityForResult(Intent(this, MainActivity::class.java),1212)
        }else{
            helper.isLogging=false
        }

        bgeridon.setOnClickListener {
            startActivityForResult(Intent(this, MainActivity::class.java),1212)
        }

    }

    fun login(email: String, token: String) {
        prefs.edit().run {
            putBoolean("isLogged", true)
            putString("userEmail", email)
            putString("token", token)
            // commit writes synchronously, so the session is on disk before MainActivity starts.
            commit()
        }
        helper.userEmail = email
        helper.token = token
        OneSignal.setEmail(email)
        startActivityForResult(Intent(this, MainActivity::class.java),1212)

    }

    override fun onBackPressed() {
        if (page == 0) {
            startActivityForResult(Intent(this, MainActivity::class.java),1212)
        } else {
            supportFragmentManager.findFragmentById(R.id.host)!!.findNavController().navigate(R.id.FLogin)
        }
    }
}
