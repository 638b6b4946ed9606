/*
 * Receives premium plan taps and selection requests by list position.
 */
package callbacks

interface PlanClickListener {
    fun onPlanClick(pos: Int)
    fun selectPlan(pos: Int)
}
