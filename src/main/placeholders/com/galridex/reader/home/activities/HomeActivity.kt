package com.galridex.reader.home.activities

import androidx.appcompat.app.AppCompatActivity

/**
 * Placeholder for the first commit's HomeActivity while that file is still pending: only the
 * members that files already in the build call. The build drops it once HomeActivity comes in.
 */
open class HomeActivity : AppCompatActivity() {
    fun updateCartFooter() {}
}
