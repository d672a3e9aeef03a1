package com.galridex.reader.home.activities

import com.galridex.reader.activity.SimplePageActivity

/** The organisation's pages that the home screen's drawer and deep links open: each shows its title and extras. */
class AboutUsActivity : SimplePageActivity()

class ContactUsActivity : SimplePageActivity()
