// Stand-ins for the sixteen payment gateway screens (each gateway's own SDK, not served here).
// Each shows the amount and a Pay button, and answers unpaid: PostPaymentActivity opens with the
// failure. Only a test's own call (GatewayStandIn.answersPaid = true) makes them answer paid.
package com.galridex.reader.activity

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import util.AppUtils

open class GatewayStandIn : AppCompatActivity() {
    companion object {
        @JvmStatic
        var answersPaid = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val amount = intent.getDoubleExtra("TOTAL_PAYABLE_AMOUNT", 0.0) + intent.getDoubleExtra("PG_CHARGES", 0.0)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val label = "${javaClass.simpleName}: ${intent.getStringExtra("CURRENCY_SYMBOL") ?: ""}${AppUtils.formatPrice(amount)}"
        layout.addView(TextView(this).apply { text = label })
        layout.addView(Button(this).apply { text = "Pay"; setOnClickListener { answer() } })
        setContentView(layout)
    }

    private fun answer() {
        val paid = answersPaid
        startActivity(Intent(this, PostPaymentActivity::class.java).putExtras(intent)
            .putExtra("RESPONSE", if (paid) "success" else "failure")
            .putExtra("MESSAGE", if (paid) "Payment received" else "Payment was not completed")
            .putExtra("PAYMENT_GATEWAY", javaClass.simpleName))
        finish()
    }
}

class PayuActivity : GatewayStandIn()
class PayuZaActivity : GatewayStandIn()
class RazorPayActivity : GatewayStandIn()
class CashfreeActivity : GatewayStandIn()
class PaytmActivity : GatewayStandIn()
class InstamojoPayActivity : GatewayStandIn()
class PayPalActivity : GatewayStandIn()
class TrackAndPayActivity : GatewayStandIn()
class PayStackActivity : GatewayStandIn()
class StripeActivity : GatewayStandIn()
class XenditActivity : GatewayStandIn()
class ShurjoPayActivity : GatewayStandIn()
class EsevaActivity : GatewayStandIn()
class FedaPayActivity : GatewayStandIn()
class SslCommerzActivity : GatewayStandIn()
class CcAvenueActivity : GatewayStandIn()
