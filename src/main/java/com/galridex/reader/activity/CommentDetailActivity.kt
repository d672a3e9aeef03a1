package com.galridex.reader.activity

/** A comment's page: the plainest working form (its title and extras). */
class CommentDetailActivity : SimplePageActivity()
