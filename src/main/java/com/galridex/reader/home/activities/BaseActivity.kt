/*
 * Gives the screens that extend it a shared base: onCreate loads the session object, an opt-in
 * call can block screenshots, and the toolbar home button acts like back. Subclasses must run
 * super.onCreate before touching the session, since it is set only there.
 */
package com.galridex.reader.home.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.galridex.applicationlevel.ApplicationLevel
import util.SessionUtility

abstract class BaseActivity : AppCompatActivity() {

    @JvmField
    val viewCache: MutableMap<Int, View> = mutableMapOf()

    val applicationLevel: ApplicationLevel = ApplicationLevel.getInstance()

    /** The same application object, under the name the screens read it by. */
    val mApp: ApplicationLevel get() = applicationLevel

    /**
     * Set only in onCreate; reading it, or sessionUtility, any earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mSessionUtility: SessionUtility;

    /** The same session, under the name the home screen reads it by. */
    val sessionUtility: SessionUtility get() = mSessionUtility

    /**
     * Not called from onCreate, so each screen must call it itself; it only adds FLAG_SECURE and
     * never clears it.
     */
    fun applyScreenSecurity() {
        if (applicationLevel.isSecureScreenEnabled()) {
            window.setFlags(
                WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSessionUtility = SessionUtility.getInstance(this);
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.getItemId()) {
            // The toolbar up arrow takes the same path as the system back key.
            android.R.id.home -> {
                onBackPressed();
                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }
}
