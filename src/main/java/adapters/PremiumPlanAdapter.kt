/*
 * Shows premium plans in a RecyclerView and reports taps to a PlanClickListener. setPlans swaps
 * the whole list and redraws every row; each row shows name and price, tags the default plan, and
 * gives the selected plan its selected state and a distinct background.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import callbacks.PlanClickListener
import models.PremiumPlan
import orange.vpn.free.proxy.R
import orange.vpn.free.proxy.databinding.ItemPremiumPlanBinding

/** The premium plans: name, price, the selected one highlighted and the default one tagged. */
class PremiumPlanAdapter : RecyclerView.Adapter<PremiumPlanAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemPremiumPlanBinding) : RecyclerView.ViewHolder(binding.root)

    private var plans: List<PremiumPlan> = emptyList()
    private var listener: PlanClickListener? = null

    fun setPlanClickListener(listener: PlanClickListener) {
        this.listener = listener
    }

    fun setPlans(plans: List<PremiumPlan>) {
        this.plans = plans
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = plans.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemPremiumPlanBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val plan = plans[position]
        with(holder.binding) {
            planNameTv.text = plan.planName
            planPriceTv.text = plan.planPrice
            bestBuyTv.visibility = if (plan.isDefault) View.VISIBLE else View.GONE
            // Selection lives in each PremiumPlan and the adapter changes none of it, so the
            // caller updates the flags and calls setPlans again.
            root.isSelected = plan.isSelected
            root.setBackgroundResource(if (plan.isSelected) R.drawable.bg_bottom_connected else R.drawable.bg_bottom_snackbar)
            // Reads the position when tapped, not when bound, so it stays current if rows move;
            // taps do nothing until a listener is set.
            root.setOnClickListener { listener?.onPlanClick(holder.bindingAdapterPosition) }
        }
    }
}
