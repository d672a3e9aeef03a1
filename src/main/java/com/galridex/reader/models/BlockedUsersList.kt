package com.galridex.reader.models

import model.Member

/** The members the user has blocked, as the server lists them. */
class BlockedUsersList : ArrayList<Member>()
