package com.galridex.reader.activity

// Account pages opened from AccountFragment and LibraryFragment: each shows its title from the
// manifest label and its extras listed.

class WalletTransactionsActivity : SimplePageActivity()

class MySubscriptionsActivity : SimplePageActivity()

class PurchaseHistoryActivity : SimplePageActivity()

class MyWishListActivity : SimplePageActivity()

class RedeemCouponActivity : SimplePageActivity()
