package com.galridex.reader.activity

/** The video player, in its plainest form: its title and extras (ITEM_ID, ITEM_TITLE, ...). */
class ExoPlayerActivity : SimplePageActivity()

/** A web page or YouTube video (url_extra), in its plainest form: its title and extras. */
class SecondaryWebViewActivity : SimplePageActivity()
