package com.galridex.reader.activity

/** The community for a member with access, opened from the community tab: the plainest working form. */
class CommunityActivity : SimplePageActivity()
