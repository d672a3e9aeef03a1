package com.galridex.reader.home.activities

import com.galridex.reader.activity.SimplePageActivity

/** Settings, opened from the account tab: the plainest working form. */
class SettingsActivity : SimplePageActivity()
