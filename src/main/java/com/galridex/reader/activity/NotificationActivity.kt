package com.galridex.reader.activity

/** The notifications page: its title and extras. */
class NotificationActivity : SimplePageActivity()
