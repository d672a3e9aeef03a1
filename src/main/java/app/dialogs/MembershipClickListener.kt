/*
 * Click listener that passes its captured plan, sheet, shared IntRef, member id and subscription,
 * plus the clicked view, to MembershipPlanSheet.onPlanSelected.
 */
package app.dialogs

import android.view.View
import com.galridex.reader.entities.MembershipModel
import com.galridex.reader.entities.Subscription
import kotlin.jvm.internal.Ref

class MembershipClickListener (
    val membership: MembershipModel,
    val screen: MembershipPlanSheet,
    val enabledPlans: Ref.IntRef,
    val memberId: String,
    val subscription: Subscription
) : View.OnClickListener {
    override fun onClick(v: View) {
        MembershipPlanSheet.onPlanSelected(
            membership,
            screen,
            enabledPlans,
            memberId,
            subscription, v
        )
    }
}
