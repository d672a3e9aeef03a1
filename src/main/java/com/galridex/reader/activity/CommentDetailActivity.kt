package com.galridex.reader.activity

/** A comment's page: its title and extras. */
class CommentDetailActivity : SimplePageActivity()
