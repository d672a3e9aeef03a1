package com.galridex.reader.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.billing.EditProfileFragment

/** Edit profile, opened from the account tab: hosts EditProfileFragment and hands on its extras. */
class ProfileActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            val fragment = EditProfileFragment()
            fragment.arguments = intent.extras
            supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment).commit()
        }
    }
}
