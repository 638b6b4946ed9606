/*
 * Signs the user in with a Google One Tap ID token exchanged for a Firebase credential, or
 * anonymously, and then moves on to the next screen. A button tap passes a network check and asks
 * the One Tap client for a sign-in intent. The returned credential goes through handleOneTapResult
 * into Firebase, and a missing token falls back to anonymous sign-in. After Firebase succeeds, the
 * Google path logs the same uid into the purchases SDK to refresh the premium flag, and both paths
 * then fetch a fresh Firebase ID token, store it and pass it to
 * SplashViewModel.createOrUpdateUser. Navigation happens only when the view model's readyState
 * turns true; it then reads isFromHomeActivity, isLoggedIn and giveLogInReward, set along the way,
 * to either return a result to the caller or open the home and premium screens.
 */
package orange.vpn.free.proxy.ui.component.splash

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.edit
import orange.vpn.free.proxy.databinding.ActivityOneTapLoginBinding
import base.BaseActivity
import dagger.hilt.android.AndroidEntryPoint
import com.google.android.gms.auth.api.identity.BeginSignInRequest
import com.google.android.gms.auth.api.identity.BeginSignInResult
import com.google.android.gms.auth.api.identity.Identity
import com.google.android.gms.auth.api.identity.SignInClient
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.tasks.Task
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GetTokenResult
import com.google.firebase.auth.GoogleAuthProvider
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.logInWith
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import orange.vpn.free.proxy.R
import orange.vpn.free.proxy.ui.component.home.HomeActivity
import orange.vpn.free.proxy.ui.component.premium.GetPremiumActivity
import utils.AppPrefs
import utils.RewardConfig2

@AndroidEntryPoint(BaseActivity::class)
class OneTapLoginActivity :
    Hilt_OneTapLoginActivity<ActivityOneTapLoginBinding>() {


    override fun inflateBinding(): ActivityOneTapLoginBinding =
        ActivityOneTapLoginBinding.inflate(layoutInflater)

    /**
     * Created in onCreate; every One Tap call reaches it through safe calls, so nothing runs while
     * it is still null.
     */
    private var oneTapClient: SignInClient? = null
    /**
     * Both requests are built in onCreate with the same Google ID token options; startOneTapSignIn
     * uses signUpRequest first and startOneTapSignUp retries with signInRequest.
     */
    private var signInRequest: BeginSignInRequest? = null
    private var signUpRequest: BeginSignInRequest? = null

    private lateinit var firebaseAuth: FirebaseAuth
    /**
     * Set from the launch extras; when true, navigateAfterLogin returns a result to the caller
     * instead of opening new screens.
     */
    private var isFromHomeActivity = false
    /**
     * Becomes true only after a Google credential sign-in succeeds; anonymous sign-in leaves it
     * false, so acceptTou is not called and no reward extra is added to the home intent.
     */
    private var isLoggedIn = false
    /**
     * Forced true when launched from the reward pop-up, otherwise filled in by a background
     * coroutine in onCreate, so it can still change after onCreate returns.
     */
    private var giveLogInReward = false
    private var isFromRewardPopUp = false

    private lateinit var firebaseAnalytics: FirebaseAnalytics

    private val splashViewModel: SplashViewModel by viewModels()


    override fun observeViewModel() {
        // Navigates once per true value; resetting to false right after stops LiveData from
        // re-delivering the stored true to a re-attached observer, for example after a
        // configuration change, which would navigate twice.
        splashViewModel.readyState.observe(this) { state ->
            if (state) {

                Log.d("TestSkip", "4")
                navigateAfterLogin()
                splashViewModel.readyState.value = false
            }
        }
    }

    private val logTag = "OneTapSignIn"

    private var packageName = "orange.vpn.free.proxy"
    private var androidId = ""


    /**
     * Registered as a field so it exists before the activity starts, as the Activity Result API
     * requires; both One Tap launch paths share it, and every result, including a cancelled
     * dialog, lands in handleOneTapResult.
     */
    private val signInLauncher =
        registerForActivityResult(
            ActivityResultContracts.StartIntentSenderForResult(),
        ) { result ->
            handleOneTapResult(result)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = intent.extras
        if (bundle != null) {
            // getBoolean returns false for a missing key, so absent extras leave both flags false.
            if (bundle.getBoolean("isFromHomeActivity")) {
                isFromHomeActivity = true
            }
            if (bundle.getBoolean("isFromRewardPopUp")) {
                isFromRewardPopUp = true
            }
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(this)

        val appName = resources.getString(R.string.app_name)

        binding.tvTerms.movementMethod = LinkMovementMethod.getInstance()
        binding.tvPrivacy.movementMethod = LinkMovementMethod.getInstance()
        binding.tvSignUpTitle.text = resources.getString(R.string.sign_up_or_sign_in, appName)

        firebaseAuth = FirebaseAuth.getInstance()

        setupClickListeners()

        oneTapClient = Identity.getSignInClient(this)

        // setFilterByAuthorizedAccounts(false) lets One Tap offer every Google account on the
        // device, not only ones already used with this app.
        signInRequest =
            BeginSignInRequest
                .builder()
                .setGoogleIdTokenRequestOptions(
                    BeginSignInRequest.GoogleIdTokenRequestOptions
                        .builder()
                        .setSupported(true)
                        .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .setFilterByAuthorizedAccounts(false)
                        .build(),
                ).build()

        signUpRequest =
            BeginSignInRequest
                .builder()
                .setGoogleIdTokenRequestOptions(
                    BeginSignInRequest.GoogleIdTokenRequestOptions
                        .builder()
                        .setSupported(true)
                        .setServerClientId("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
                        .setFilterByAuthorizedAccounts(false)
                        .build(),
                ).build()

        // Reading the ID can throw; the field then keeps its empty default.
        try {
            androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (isFromRewardPopUp) {
            giveLogInReward = true
        } else {
            // The preference read and the RewardConfig2 call run on Dispatchers.Default, off the
            // main thread; giveLogInReward stays false if has_user_ever_logged_in is true or
            // isLoginRewardEnabled returns false.
            CoroutineScope(Dispatchers.Default).launch {

                // Only users who have never logged in before may get the login reward.
                if (!splashViewModel.sharedPreferences.getBoolean(
                        "has_user_ever_logged_in",
                        false
                    )
                ) {

                    giveLogInReward = RewardConfig2.isLoginRewardEnabled()
                }
            }
        }
    }

    private fun signInWithGoogleToken(idToken: String?) {

        // The second argument is the access token, not needed when an ID token is given; Firebase
        // checks the Google ID token and signs in to, or creates, the matching account.
        val credential = GoogleAuthProvider.getCredential(idToken, null)
        firebaseAuth
            .signInWithCredential(credential)
            .addOnCompleteListener(
                this,
            ) { task ->
                if (task.isSuccessful) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d(logTag, "signInWithCredential:success")
                    firebaseAnalytics.logEvent(
                        FirebaseAnalytics.Event.LOGIN,
                        Bundle().apply {
                            putString("login_type", "email")
                        },
                    )
                    isLoggedIn = true
                    // Persisted flag mirrors isLoggedIn; a failed attempt below writes false.
                    AppPrefs.setLoggedIn(true)

                    val user = firebaseAuth.currentUser
                    user?.let {
                        val uid = it.uid

                        val id = uid
                        // The Firebase uid is used as the purchases app user ID, so entitlements
                        // follow the account. In onSuccess the premium flag is true only if a
                        // pro_entitlement entry exists and is active, and a missing entry gives
                        // false. onError still calls onSignInComplete, so a purchases failure does
                        // not block sign-in but leaves the premium flag untouched.
                        Purchases.sharedInstance.logInWith(id, onError = {

                            onSignInComplete()
                        }, onSuccess = { it, _ ->

                            AppPrefs.setPremium(it.entitlements["pro_entitlement"]?.isActive == true)

                            Log.d(
                                "revenuecat-suceess",
                                "$id called in oneTap ${AppPrefs.isPremium()},::: ${it.entitlements["pro_entitlement"]?.isActive}",
                            )
                            onSignInComplete()

                        })
                    }
                } else {
                    // If sign in fails, display a message to the user.
                    Toast.makeText(this, "Login failed.", Toast.LENGTH_SHORT).show()
                    // Nothing calls onSignInComplete on this branch, so the screen stays put until
                    // the user taps again.
                    binding.progressBar.visibility = View.GONE

                    AppPrefs.setLoggedIn(false)
                    Log.d(logTag, "signInWithCredential:failure", task.exception)
                }
            }
    }

    private fun startOneTapSignIn() {
        binding.progressBar.visibility = View.VISIBLE
        // beginSignIn asks Play services for a pending intent; on success the intent is launched,
        // and on failure the flow retries once with the other request through startOneTapSignUp.
        oneTapClient
            ?.beginSignIn(signUpRequest!!)
            ?.addOnSuccessListener(this) { result ->
                launchOneTapUi(result)
            }?.addOnFailureListener(this) { e ->
                onOneTapSignInFailed(e)
            }
    }

    private fun launchOneTapUi(result: BeginSignInResult) {
        try {
            // The pending intent's IntentSender is wrapped so the Activity Result API can start it
            // and route the result to signInLauncher.
            val intentSenderRequest = IntentSenderRequest.Builder(result.pendingIntent.intentSender)
                .build()
            signInLauncher.launch(intentSenderRequest)
        } catch (e: IntentSender.SendIntentException) {
            Log.e(logTag, "Couldn't start One Tap UI: ${e.localizedMessage}")
        }
    }

    private fun onOneTapSignInFailed(e: Exception) {
        binding.progressBar.visibility = View.GONE
        // Falls back to the second request; that request's own failure only hides the spinner, so
        // there is at most one retry.
        startOneTapSignUp()
        Log.d(logTag, e.localizedMessage!!)
    }

    private fun startOneTapSignUp() {
        binding.progressBar.visibility = View.VISIBLE
        oneTapClient
            ?.beginSignIn(signInRequest!!)
            ?.addOnSuccessListener(this) { result ->
                launchSignUpOneTapUi(result)
            }?.addOnFailureListener(this) { e ->
                onOneTapSignUpFailed(e)
            }
    }

    private fun launchSignUpOneTapUi(result: BeginSignInResult) {
        try {
            val intentSenderRequest = IntentSenderRequest.Builder(result.pendingIntent.intentSender)
                .build()
            signInLauncher.launch(intentSenderRequest)
        } catch (e: IntentSender.SendIntentException) {
            Log.e(logTag, "Couldn't start One Tap UI: ${e.localizedMessage}")
        }
    }

    private fun onOneTapSignUpFailed(e: Exception) {
        // End of the fallback chain: there is no further retry, and the user must tap again.
        binding.progressBar.visibility = View.GONE
        Log.d(logTag, e.localizedMessage!!)
    }

    /**
     * Returns true when any network is reported active, even one without internet access; a
     * missing service or any exception gives false.
     */
    private fun isNetworkAvailable(): Boolean {
        var isAvailable = false
        try {
            val connectivityManager =
                getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            if (connectivityManager?.activeNetworkInfo != null) {
                isAvailable = true
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return isAvailable
    }

    private fun navigateAfterLogin() {
        // Example: launched from home with giveLogInReward true after a Google sign-in, the caller
        // gets RESULT_OK with giveLogInReward=true and isLoggedIn=true.
        if (isFromHomeActivity) {

            val intent = Intent()
            intent.putExtra("giveLogInReward", giveLogInReward)
            intent.putExtra("isLoggedIn", isLoggedIn)
            setResult(Activity.RESULT_OK, intent)
            binding.progressBar.visibility = View.GONE
            finish()
        } else {

            // Non-premium users with stored plans get the premium screen on top of home; with no
            // plans, or when already premium, only home opens, and premium users never get the
            // reward extra.
            if (!AppPrefs.isPremium()) {

                val subscriptions = AppPrefs.getPremiumPlans()
                if (subscriptions.isNullOrEmpty()) {

                    val homeIntent = Intent(this, HomeActivity::class.java)
                    if (isLoggedIn) {
                        homeIntent.putExtra("giveLogInReward", giveLogInReward)
                    }
                    startActivity(homeIntent)

                } else {

                    val premiumIntent = Intent(this, GetPremiumActivity::class.java)
                    val homeIntent = Intent(this, HomeActivity::class.java)
                    if (isLoggedIn) {
                        homeIntent.putExtra("giveLogInReward", giveLogInReward)
                    }
                    // startActivities stacks the intents in order, so premiumIntent is on top and
                    // backing out of it lands on home.
                    startActivities(arrayOf(homeIntent, premiumIntent))
                }
            } else {

                startActivity(Intent(this, HomeActivity::class.java))
            }

            // Closes this screen so back navigation from home does not return to login.
            finish()
        }
    }

    private fun handleOneTapResult(result: ActivityResult) {
        try {
            // getSignInCredentialFromIntent throws ApiException when the dialog was cancelled or
            // failed, which the catch below handles; without an exception, a credential lacking an
            // ID token falls back to anonymous sign-in.
            val credential = oneTapClient?.getSignInCredentialFromIntent(result.data)
            val idToken = credential?.googleIdToken
            when {
                idToken != null -> {
                    // Got an ID token from Google. Use it to sign in to Firebase.
                    var msg = "idToken: $idToken"
                    signInWithGoogleToken(idToken)

                    Log.d(logTag, msg)
                }

                else -> {
                    // No token: fall back to an anonymous sign-in.
                    signInAnonymously()
                    Log.d(logTag, "No ID token!")
                }
            }
        } catch (e: ApiException) {
            // Every branch only hides the spinner and logs; none retries or navigates.
            when (e.statusCode) {
                CommonStatusCodes.NETWORK_ERROR -> {
                    binding.progressBar.visibility = View.GONE
                    Log.d(logTag, "One-tap encountered a network error.")
                }

                CommonStatusCodes.CANCELED -> {
                    binding.progressBar.visibility = View.GONE
                    Log.d(logTag, "One-tap dialog was closed.")
                }

                else -> {
                    binding.progressBar.visibility = View.GONE
                    Log.d(logTag, "Couldn't get credential from result." + " (${e.localizedMessage})")
                }
            }
        }
    }

    private fun onSignInComplete() {
        // acceptTou runs only for Google sign-ins; anonymous users reach here with isLoggedIn
        // false.
        if (isLoggedIn) {
            splashViewModel.acceptTou()
        }
        // getIdToken(true) forces a refresh rather than returning a cached token; with no current
        // user no listener is attached and the flow stops here.
        firebaseAuth.currentUser?.getIdToken(true)?.addOnCompleteListener(this::onTokenFetched)
    }

    private fun onTokenFetched(task: Task<GetTokenResult>) {
        if (task.isSuccessful) {
            // The token is saved under auth_token before createOrUpdateUser receives it;
            // navigation then waits on readyState in observeViewModel.
            val token = task.result.token.toString()
            splashViewModel.sharedPreferences.edit { putString("auth_token", token) }
            splashViewModel.createOrUpdateUser(token)
            Log.d("TestSkip", "3")
            Log.d("FirebaseToken", "token fetched $token")
        } else {
            Toast.makeText(this, "Login failed.", Toast.LENGTH_SHORT).show()
            binding.progressBar.visibility = View.GONE
        }
    }

    private fun setupClickListeners() {
        // Both buttons check connectivity first and show the no_internet toast instead of starting
        // a sign-in when offline.
        binding.btnGoogleSignIn.setOnClickListener { onOneTapButtonClick() }

        binding.btnGuestSignIn.setOnClickListener { onAnonymousButtonClick() }
    }

    private fun onOneTapButtonClick() {
        if (isNetworkAvailable()) {
            startOneTapSignIn()
        } else {
            Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
        }
    }

    private fun onAnonymousButtonClick() {
        if (isNetworkAvailable()) {
            signInAnonymously()
        } else {
            Toast.makeText(this, resources.getString(R.string.no_internet), Toast.LENGTH_LONG).show()
        }
    }

    private fun signInAnonymously() {
        Log.d("TestSkip", "1")
        // Hidden here only on failure; on success the spinner stays visible through the token
        // fetch and navigation.
        binding.progressBar.visibility = View.VISIBLE

        firebaseAuth
            .signInAnonymously()
            .addOnCompleteListener(this) { task ->
                Log.d(logTag, "Auth : ${task.isSuccessful}")
                if (!task.isSuccessful) {
                    Log.w(logTag, "Failed : ", task.exception)
                    Toast.makeText(this, "Login failed.", Toast.LENGTH_SHORT).show()
                    binding.progressBar.visibility = View.GONE
                } else {
                    // Anonymous sessions are recorded as not logged in, and isLoggedIn stays
                    // false.
                    AppPrefs.setLoggedIn(false)
                    firebaseAnalytics.logEvent(
                        FirebaseAnalytics.Event.LOGIN,
                        Bundle().apply { putString("login_type", "anonymous") },
                    )

                    Log.d("TestSkip", "2")
                    onSignInComplete()
                }
            }
    }
}
