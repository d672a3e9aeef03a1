package com.galridex.reader.home.activities

import com.galridex.reader.activity.SimplePageActivity

/** The organisation's pages that the home screen's drawer and deep links open: the plainest working form. */
class AboutUsActivity : SimplePageActivity()

class ContactUsActivity : SimplePageActivity()
