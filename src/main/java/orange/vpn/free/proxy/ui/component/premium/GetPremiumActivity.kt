/*
 * Shows a premium-plan picker and buys the chosen plan through RevenueCat. Plans come from
 * AppPrefs; when none are stored, initViews starts fetchPremiumPlans on an IO coroutine and shows
 * a loading dialog whose dismissal closes the screen. The adapter's click listener and onBuyClick
 * share selectedIndex and the plans' isSelected flags, so the Buy button purchases whatever row
 * was last picked. Anonymous Firebase users are sent to a sign-in sheet through signInLauncher,
 * and onSignInResult refreshes isGuest so later clicks can reach the purchase path. A purchase
 * that activates "pro_entitlement" marks the user premium in AppPrefs and SharedPreferences, then
 * shows a restart dialog.
 */
package orange.vpn.free.proxy.ui.component.premium

import android.content.SharedPreferences
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import com.calvetec.adutils.AdSdk
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.revenuecat.purchases.Package
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.getOfferingsWith
import com.revenuecat.purchases.purchasePackageWith
import orange.vpn.free.proxy.databinding.ActivityPremiumBinding
import base.BaseActivity
import dagger.hilt.android.AndroidEntryPoint
import de.blinkt.openvpn.core.VpnStatus
import adapters.PremiumPlanAdapter
import dialogs.DialogDismissListener
import dialogs.PlanLoadingDialog
import dialogs.RestartDialog
import dialogs.SignInBottomSheet
import javax.inject.Inject
import callbacks.PlanClickListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import utils.hide
import utils.show
import orange.vpn.free.proxy.R
import utils.AppEventBus
import utils.AppPrefs
import models.PremiumPlan
import models.UpdateEvent

/**
 * Hilt generates Hilt_GetPremiumActivity on top of BaseActivity with this binding type, and the
 * injected fields are filled during super.onCreate.
 */
@AndroidEntryPoint(BaseActivity::class)
class GetPremiumActivity : Hilt_GetPremiumActivity<ActivityPremiumBinding>() {
    /**
     * Written only once, with the is_premium_member flag, after a purchase activates the
     * entitlement.
     */
    @Inject
    lateinit var sharedPref: SharedPreferences
    private lateinit var firebaseAnalytics: FirebaseAnalytics
    /**
     * True only when the current Firebase user is anonymous; with no current user it stays false,
     * so that user goes straight to the purchase checks instead of the sign-in sheet.
     */
    private var isGuest = false
    private var purchasing = false
    private lateinit var rvAdapter: PremiumPlanAdapter
    /**
     * Starts at the default plan index and is moved by selectPlan; onBuyClick buys
     * plans[selectedIndex], so a value outside the stored list ends in the "Please select a plan"
     * toast.
     */
    private var selectedIndex = AppPrefs.getDefaultPlanIndex()
    /**
     * Kept in a field because the purchase callbacks run later and log this name in both the
     * failure and success events.
     */
    private var planName: String? = null
    /**
     * Registered while the activity is being constructed, as activity-result launchers must be
     * registered before the activity starts; the sheet launches sign-in with it and the result
     * lands in onSignInResult.
     */
    private val signInLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onSignInResult(it)
        }

    override fun inflateBinding() = ActivityPremiumBinding.inflate(layoutInflater)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before any click handler can run, since both onPlanClick and onBuyClick log
        // through it.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        FirebaseAuth.getInstance().currentUser?.let {
            isGuest = it.isAnonymous
        }

        setStatusBarColor(R.color.primaryOrange, binding.root)

        // Makes links inside the terms text respond to taps.
        binding.content.tvTerms.movementMethod = LinkMovementMethod.getInstance()
        binding.content.ivClose.setOnClickListener(::onCloseClick)
        val plansList = AppPrefs.getPremiumPlans()
        // Preselect the default plan and deselect all others
        plansList?.let {
            // Example with three plans and default index 1: plan 1 becomes selected and default,
            // plans 0 and 2 are unselected; isDefault is never cleared on the other plans.
            for (index in it.indices) {
                if (index == AppPrefs.getDefaultPlanIndex()) {
                    AppPrefs.getPremiumPlans()!![index].isSelected = true
                    AppPrefs.getPremiumPlans()!![index].isDefault = true
                } else {
                    AppPrefs.getPremiumPlans()!![index].isSelected = false
                }
            }
        }
        binding.content.btnBuy.setOnClickListener(::onBuyClick)
    }

    override fun onResume() {
        super.onResume()
    }


    /**
     * Builds one PremiumPlan per package of the current offering, taking the name from the
     * product's raw JSON "name" field; with no current offering or an empty package list, plans
     * stays empty.
     */
    private fun fetchPremiumPlans() {
        CoroutineScope(Dispatchers.IO).launch {
            val plans = ArrayList<PremiumPlan>()
            Purchases.sharedInstance.getOfferingsWith { offerings ->
                offerings.current?.let { offering ->
                    offering.availablePackages.ifEmpty { null }?.forEach {
                        plans.add(
                            PremiumPlan(
                                sku = it.product.sku,
                                planPrice = it.product.price,
                                planName = it.product.originalJson.getString("name"),
                                packageObject = Package(
                                    identifier = it.identifier,
                                    packageType = it.packageType,
                                    product = it.product,
                                    offering = it.offering
                                )
                            )
                        )
                    }
                }
                // Runs inside the offerings callback, so it stores the list only once RevenueCat
                // has answered.
                AppPrefs.setPremiumPlans(plans)
            }
            try {
                AppPrefs.setPremiumPlans(plans)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    /**
     * With no stored plans, only the fetch and a loading dialog happen here, and dismissing that
     * dialog finishes the activity; otherwise the adapter is built over the stored list.
     */
    override fun initViews() {
        val plans = AppPrefs.getPremiumPlans() ?: emptyList()

        if (plans.isEmpty()) {
            fetchPremiumPlans()
            val loadingDialog = PlanLoadingDialog.newInstance(object : DialogDismissListener {
                override fun onDismiss() {
                    finish()
                }
            })
            loadingDialog.show(supportFragmentManager, "PremiumPlanDialog")
            return
        }
        if (selectedIndex != 1) {
            plans[selectedIndex].isSelected = false
        }
        rvAdapter = PremiumPlanAdapter()
        // A non-guest tap first selects the row, then runs the same checks as onBuyClick and logs
        // plan_click; no purchase is started from a row tap.
        rvAdapter.setPlanClickListener(object : PlanClickListener {
            override fun onPlanClick(pos: Int) {
                if (!isGuest) {
                    selectPlan(pos)
                } else {
                    // Guests get the sign-in sheet, and the row is not selected.
                    SignInBottomSheet.newInstance(signInLauncher)
                        .show(supportFragmentManager, "Bs_SignIN")
                    return
                }
                if (VpnStatus.isVPNActive()) {
                    Toast.makeText(
                        this@GetPremiumActivity,
                        "Please disconnect VPN first",
                        Toast.LENGTH_SHORT
                    ).show()
                    return
                }
                // An index outside the list throws, is caught and becomes null, which leads to the
                // toast below.
                val planToBuy = try {
                    plans[pos]
                } catch (e:Exception){
                    e.printStackTrace()
                    null
                }
                if (planToBuy == null) {
                    Toast.makeText(
                        this@GetPremiumActivity,
                        "Please select a plan",
                        Toast.LENGTH_LONG
                    ).show()
                    return
                }
                if (AppPrefs.isPremium()) {
                    Toast.makeText(
                        this@GetPremiumActivity,
                        "You have already subscribed to a plan",
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    return
                }
                firebaseAnalytics.logEvent(
                    "plan_click",
                    bundleOf(
                        "sku" to planToBuy.sku,
                        "title" to planToBuy.planName,
                        "price" to planToBuy.planPrice,
                    )
                )
            }

            // Marks only row pos as selected, e.g. pos 2 with three plans gives false, false,
            // true, then stores pos for the Buy button and hands the list back to the adapter.
            override fun selectPlan(pos: Int) {
                var i = 0
                plans.forEach {
                    it.isSelected = i == pos
                    i++
                }
                selectedIndex = pos
                rvAdapter.setPlans(plans)
            }
        })
        rvAdapter.setPlans(plans)
        binding.content.rvPlans.adapter = rvAdapter
    }

    /**
     * For non-guests the checks run in a fixed order, VPN connected, valid selection, already
     * premium, and each failure shows a toast and stops before any analytics or purchase call.
     */
    private fun onBuyClick(view: View) {
        if (!isGuest) {
            val plans = AppPrefs.getPremiumPlans() ?: emptyList()
            if (VpnStatus.isVPNActive()) {
                Toast.makeText(this, "Please disconnect VPN first", Toast.LENGTH_SHORT)
                    .show()
                return
            }
            // Example: with two stored plans and selectedIndex 2, plans[2] throws, the catch
            // returns null and the user sees "Please select a plan".
            val planToBuy = try {
                plans[selectedIndex]
            } catch (e:Exception){
                e.printStackTrace()
                null
            }
            if (planToBuy == null) {
                Toast.makeText(this, "Please select a plan", Toast.LENGTH_LONG)
                    .show()
                return
            }
            if (AppPrefs.isPremium()) {
                Toast.makeText(
                    this,
                    "You have already subscribed to a plan",
                    Toast.LENGTH_SHORT
                )
                    .show()
                return
            }

            firebaseAnalytics.logEvent(
                "plan_click",
                bundleOf(
                    "sku" to planToBuy.sku,
                    "title" to planToBuy.planName,
                    "price" to planToBuy.planPrice,
                )
            )
            // The progress bar shown here is hidden by the failure callback or by the success
            // branch once the entitlement is active.
            purchasing = true
            planName = planToBuy.planName
            binding.progressBar.show()
            // The first lambda handles purchase errors and the second handles completion with the
            // product and customer info.
            Purchases.sharedInstance.purchasePackageWith(
                this,
                planToBuy.packageObject,
                { _, _ ->
                    firebaseAnalytics.logEvent(
                        "PremiumBought",
                        bundleOf(
                            "plan_name" to planName,
                            "status" to "Purchase Failed"
                        )
                    )
                    binding.progressBar.hide()
                },
                { product, customerInfo ->
                    customerInfo.entitlements["pro_entitlement"]?.let {
                        if (it.isActive) {
                            firebaseAnalytics.logEvent(
                                "PremiumBought",
                                bundleOf(
                                    "plan_name" to planName,
                                    "status" to "Purchased Successfully"
                                )
                            )
                            // AppPrefs is marked premium before the app-open ad call and the
                            // SharedPreferences write, so the log lines below report the new
                            // state.
                            AppPrefs.setPremium(true)
                            if (AppPrefs.isAppOpenAdEnabled()) {
                                Log.d(
                                    "revenueCat",
                                    "called in app open : " + AppPrefs.isPremium()
                                )
                                AdSdk.j(
                                    application = this.application,
                                    adId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                                    ctaId = "app_open_ad_unit",
                                    waitInterval = 5000,
                                    preCacheInterval = AppPrefs.isAdManager,
                                    preCacheTimeout = 6000,
                                    showAdd = true
                                )
                            }
                            // apply writes the flag asynchronously; the dialog or finish below
                            // does not wait for it.
                            sharedPref.edit()
                                .putBoolean(
                                    "is_premium_member",
                                    true
                                )
                                .apply()
                            binding.progressBar.hide()
                            Log.d(
                                "revenueCat",
                                "called gerPrem after buy : " + AppPrefs.isPremium()
                            )
                            // The restart dialog cannot be cancelled and finishes the activity
                            // when dismissed; if the activity is already finishing, it simply
                            // finishes without a dialog.
                            if (!isFinishing) {
                                RestartDialog.newInstance(object : DialogDismissListener {
                                    override fun onDismiss() {
                                        finish()
                                    }
                                }).apply {
                                    isCancelable = false
                                    show(supportFragmentManager, "Restart")
                                }
                                return@purchasePackageWith
                            }
                            finish()
                        }
                    }
                }
            )
        } else {
            SignInBottomSheet.newInstance(signInLauncher).show(supportFragmentManager, "Bs_SignIN")
        }
    }

    /**
     * Acts only on RESULT_OK with isLoggedIn true; giveLogInReward chooses the toast and whether
     * the posted UpdateEvent carries true or false as its second value.
     */
    private fun onSignInResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            result.data?.let {
                val isSignIn = it.getBooleanExtra("isLoggedIn", false)
                if (isSignIn) {
                    if (it.getBooleanExtra("giveLogInReward", false)) {
                        Toast.makeText(this, "Congratulations. You got rewarded for log in!", Toast.LENGTH_SHORT).show()
                        AppEventBus.getUpdateEvent()
                            .postValue(UpdateEvent(true, true))
                    } else {
                        Toast.makeText(this, "LogIn Successful", Toast.LENGTH_SHORT).show()
                        AppEventBus.getUpdateEvent()
                            .postValue(UpdateEvent(true, false))
                    }
                    // Refreshing isGuest lets the next Buy press or row tap take the purchase path
                    // instead of reopening the sign-in sheet.
                    FirebaseAuth.getInstance().currentUser?.let { firebaseUser ->
                        isGuest = firebaseUser.isAnonymous
                    }
                }
            }
        }
    }
}
