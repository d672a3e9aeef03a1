package com.galridex.reader.activity

// Account pages that the first commit only names (AccountFragment, LibraryFragment): each is the
// plainest working form, its title from the manifest label and its extras listed.

class WalletTransactionsActivity : SimplePageActivity()

class MySubscriptionsActivity : SimplePageActivity()

class PurchaseHistoryActivity : SimplePageActivity()

class MyWishListActivity : SimplePageActivity()

class RedeemCouponActivity : SimplePageActivity()
