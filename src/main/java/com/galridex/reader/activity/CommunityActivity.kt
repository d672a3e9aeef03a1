package com.galridex.reader.activity

/** The community for a member with access, opened from the community tab: its title and extras. */
class CommunityActivity : SimplePageActivity()
