package com.galridex.reader.activity

/** The notifications page, in its plainest form (title and extras). */
class NotificationActivity : SimplePageActivity()
