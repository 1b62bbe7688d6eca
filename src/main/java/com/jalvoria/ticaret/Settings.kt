/*
 * Account screen that shows the stored user email and makes the main activity's cart panel
 * visible. Its rows open the addresses and orders destinations. Logging out clears the login flag
 * and email in the shared preferences file, then opens the Uyelik activity. prefs is set in
 * onViewCreated, so logout() only works once the view exists.
 */
package com.jalvoria.ticaret

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.jalvoria.ticaret.Uyelik.Uyelik

class Settings : Fragment() {
    var helper = Helper.ins()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_settings, container, false)
    }

    lateinit var prefs : SharedPreferences
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        prefs = activity!!.getSharedPreferences(helper.PREFS_FILENAME, Context.MODE_PRIVATE)

        // The cart panel and the title belong to the main activity reached through the helper, not
        // to this fragment's view.
        helper.ma.findViewById<ConstraintLayout>(R.id.sepetpanel).visibility = View.VISIBLE
        helper.ma.setTitle("HESABIM")

        view.findViewById<ConstraintLayout>(R.id.btnLogout).setOnClickListener {
            logout()
        }
        view.findViewById<ConstraintLayout>(R.id.btnAdresler).setOnClickListener {
            findNavController().navigate(R.id.adresler)
        }
        view.findViewById<ConstraintLayout>(R.id.btnSiparisler).setOnClickListener {
            findNavController().navigate(R.id.siparislerim)
        }

        view.findViewById<TextView>(R.id.umail).text = helper.userEmail
    }

    /**
     * commit() writes synchronously, so the cleared flag is stored before the login activity
     * starts.
     */
    fun logout() {
        val editor = prefs.edit()
        editor.putBoolean("isLogged", false)
        editor.putString("userEmail", "")
        editor.commit()
        // Clears the in-memory copy too, so code reading helper.userEmail sees the logout without
        // re-reading prefs.
        helper.userEmail = ""

        val intent = Intent(context, Uyelik::class.java)
        // Request code 1212 identifies this launch to any result handling.
        startActivityForResult(intent, 1212)
    }
}
