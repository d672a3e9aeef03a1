package com.galridex.reader.activity

/** The organisation's message after login ("URL" extra), opened by the home screen. */
class LoginLogoutWebViewActivity : SimplePageActivity()
