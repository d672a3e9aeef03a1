package com.galridex.reader.fragments

import com.galridex.reader.activity.SimplePageActivity

/** Refer and earn, opened from the account tab and HomeActivity: its title and extras. */
class ReferNEarnActivity : SimplePageActivity()
