/*
 * Runs a sign-in screen whose work is done by OAuthLoginVm. onCreate subscribes to four of the
 * view model's LiveData streams, wires three buttons, and starts loadConfiguration only if
 * initService accepts this activity. The view model publishes an Intent on authIntent, which is
 * launched for a result, and onActivityResult either hands the result to getAccessToken or writes
 * a failure into oauthState. Each oauthState value becomes an error panel with its own message and
 * a matching set of retry or install buttons, and the refresh button later reads that same state
 * to choose which step to repeat. Any value on authSuccess marks the session live, restores the
 * user and replaces the task with RouteActivity.
 */
package np.ua.awis_mobile.mvp.oauth.login

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import np.ua.awis_mobile.Application
import np.ua.awis_mobile.R
import np.ua.awis_mobile.mvp.route.main.RouteActivity

class OAuthLoginActivity : AppCompatActivity() {
    private val TAG = "OAuthLoginActivity"
    /**
     * Request code passed to startActivityForResult for the auth intent; onActivityResult treats
     * any other code as UnknownError.
     */
    private val requestCodeAuth = 42

    private lateinit var viewModel: OAuthLoginVm

    companion object {
        @JvmStatic
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, OAuthLoginActivity::class.java)
            // SINGLE_TOP reuses an instance already at the top of the stack instead of stacking a
            // second login screen, and NEW_TASK lets the launch work from outside the caller's
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oauth_login)

        // The view model is scoped to this activity, so its LiveData values survive configuration
        // changes. The observers below receive the last value again when the activity is
        // re-created.
        viewModel = ViewModelProviders.of(this).get(OAuthLoginVm::class.java)
        viewModel.authSuccess.observe(this, object : Observer<Boolean?> {
            // The Boolean is never read, so any emission, false or null included, is handled as a
            // completed login.
            override fun onChanged(success: Boolean?) {
                (application as Application).isSessionExpired = false
                (application as Application).restoreUser()

                val intent = Intent(this@OAuthLoginActivity, RouteActivity::class.java).apply {
                    // CLEAR_TASK together with NEW_TASK empties the task, so back navigation
                    // cannot return to this login screen.
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                startActivity(intent)
                finish()
            }
        })
        viewModel.oauthState.observe(this, object : Observer<OAuthLoginVm.OAuthState?> {
            override fun onChanged(state: OAuthLoginVm.OAuthState?) {
                // This first pass handles the states that need their own layout and returns early
                // for them. Every other state continues to the shared error layout below.
                when (state) {
                    null -> {}
                    OAuthLoginVm.OAuthState.LoginCanceled -> {
                        onLoginCanceled()
                        return
                    }

                    // The two browser states hide refresh and show both install buttons instead.
                    // onResume re-runs setup only for these two states, so coming back from the
                    // store page retries on its own.
                    OAuthLoginVm.OAuthState.OldBrowser -> {
                        hideLoader()
                        showError()
                        findViewById<TextView>(R.id.btnRefresh).visibility = View.GONE
                        findViewById<TextView>(R.id.btnInstallChrome).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.btnInstallBrowser).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.btnInstallChrome).text = "Оновити Chrome"
                        findViewById<TextView>(R.id.tvErrorText).text = "Для роботи з додатком необхідно оновити браузер"
                        return
                    }

                    OAuthLoginVm.OAuthState.NoBrowser -> {
                        hideLoader()
                        showError()
                        findViewById<TextView>(R.id.btnRefresh).visibility = View.GONE
                        findViewById<TextView>(R.id.btnInstallChrome).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.btnInstallBrowser).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.btnInstallChrome).text = "Встановити Chrome"
                        findViewById<TextView>(R.id.tvErrorText).text = "Для роботи з додатком необхідно встановити браузер"
                        return
                    }

                    else -> {}
                }

                // Shared error layout: loader off, error panel on, and only the refresh button
                // visible.
                hideLoader()
                showError()
                findViewById<TextView>(R.id.btnRefresh).visibility = View.VISIBLE
                findViewById<TextView>(R.id.btnInstallChrome).visibility = View.GONE
                findViewById<TextView>(R.id.btnInstallBrowser).visibility = View.GONE

                // This second pass only picks the message text. A state with no branch here keeps
                // whatever text the panel already had.
                when (state) {
                    null -> {}
                    OAuthLoginVm.OAuthState.UnknownError -> findViewById<TextView>(R.id.tvErrorText).text =
                            "Невідома помилка"

                    OAuthLoginVm.OAuthState.NetworkError -> findViewById<TextView>(R.id.tvErrorText).text =
                            "Помилка мережі. Перевірте підключення до інтернету"

                    OAuthLoginVm.OAuthState.RemoteConfigError -> findViewById<TextView>(R.id.tvErrorText).text =
                            "Не вдалося отримати конфігурацію від remote сервера"

                    OAuthLoginVm.OAuthState.RemoteConfigEmpty -> findViewById<TextView>(R.id.tvErrorText).text =
                            "Не вдалося отримати конфігурацію від remote сервера - порожні дані"

                    OAuthLoginVm.OAuthState.GetConfigurationError -> findViewById<TextView>(R.id.tvErrorText).text =
                            "Не вдалося отримати конфігурацію від сервера"

                    OAuthLoginVm.OAuthState.GetAuthInfoError -> findViewById<TextView>(R.id.tvErrorText).text =
                            "Не вдалося отримати дані авторизації від сервера"

                    OAuthLoginVm.OAuthState.GetRequestTokenError -> findViewById<TextView>(R.id.tvErrorText).text =
                            "Не вдалося отримати токен авторизації від сервера"

                    OAuthLoginVm.OAuthState.RequestTokenIsEmpty -> findViewById<TextView>(R.id.tvErrorText).text =
                            "Токен авторизації невалідний"

                    OAuthLoginVm.OAuthState.RestLoginError -> findViewById<TextView>(R.id.tvErrorText).text =
                            "Не вдалося отримати токен сесії"

                    OAuthLoginVm.OAuthState.OutdatedAppError -> {
                        findViewById<TextView>(R.id.tvErrorText).text =
                                "Оновіть додаток. Працювати зі старою версією заборонено"
                        // Besides the panel text, a dialog opens whose button leads to the app's
                        // store listing. Because setCancelable is false, back presses and taps
                        // outside the dialog do not close it.
                        AlertDialog.Builder(this@OAuthLoginActivity).setMessage("Оновіть додаток. Працювати зі старою версією заборонено")
                            .setPositiveButton("Оновити", object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface, which: Int) {
                                    val intent = Intent(Intent.ACTION_VIEW).apply {
                                        data = Uri.parse("https://play.google.com/store/apps/details?id=np.ua.awis_mobile")
                                        // setPackage pins the intent to the store app. If that
                                        // package is missing, startActivity throws
                                        // ActivityNotFoundException.
                                        setPackage("com.android.vending")
                                    }
                                    startActivity(intent)
                                }
                            }).setCancelable(false).show()
                    }

                    else -> {}
                }
            }
        })
        viewModel.authIntent.observe(this, object : Observer<Intent?> {
            override fun onChanged(intent: Intent?) {
                // Each Intent emitted by the view model starts the external auth flow. Its outcome
                // comes back through onActivityResult with requestCodeAuth.
                startActivityForResult(intent, requestCodeAuth)
            }
        })
        viewModel.ipAddressValue.observe(this, object : Observer<String?> {
            override fun onChanged(value: String?) {
                // An empty value leaves the IP label unchanged.
                if (value!!.length > 0) {
                    findViewById<TextView>(R.id.tvIp).text = "IP Адреса:$value"
                }
            }
        })
        findViewById<TextView>(R.id.btnRefresh).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onButtonRefreshClick()
            }
        })
        findViewById<TextView>(R.id.btnInstallChrome).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                openChromePage()
            }
        })
        findViewById<TextView>(R.id.btnInstallBrowser).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                openBrowserPage()
            }
        })
        // When initService returns false, no configuration load is started from here.
        if (viewModel.initService(this)) {
            viewModel.loadConfiguration()
        }

        setInfo()
    }

    private fun setInfo() {
        // The IP is shown by the ipAddressValue observer set up in onCreate, not returned here.
        viewModel.loadIpAddress()
        findViewById<TextView>(R.id.tvVersion).text = "Версія МК:1.206.2"
    }

    override fun onResume() {
        super.onResume()
        // Only NoBrowser and OldBrowser trigger a retry on resume. For example, a user who
        // installs a browser from the store and comes back gets loader on, panel off, and setup
        // run again. Any other state leaves the screen as it is.
        val isBrowserState = viewModel.oauthState.value == OAuthLoginVm.OAuthState.NoBrowser
                || viewModel.oauthState.value == OAuthLoginVm.OAuthState.OldBrowser
        if (!isBrowserState) return

        showLoader()
        hideError()
        if (viewModel.initService(this)) {
            viewModel.loadConfiguration()
        }
    }

    /**
     * Back is handled as a cancel, so the default back behaviour never runs on this screen.
     */
    override fun onBackPressed() {
        onLoginCanceled()
    }

    internal fun onLoginCanceled() {
        viewModel.setLastLoginCancelTime()
        // Unlike the success path, no task flags are set, so RouteActivity is pushed onto the
        // existing task before this one finishes.
        val intent = Intent(this, RouteActivity::class.java)
        startActivity(intent)
        finish()
    }

    private fun onButtonRefreshClick() {
        showLoader()
        hideError()
        // The retry target depends on the step that failed. Configuration-stage failures repeat
        // loadConfiguration, and auth-stage failures relaunch the auth intent (for example,
        // RestLoginError leads to startAuthIntent). Any other state starts nothing.
        when (viewModel.oauthState.value) {
            OAuthLoginVm.OAuthState.UnknownError,
            OAuthLoginVm.OAuthState.GetConfigurationError,
            OAuthLoginVm.OAuthState.NetworkError -> viewModel.loadConfiguration()

            OAuthLoginVm.OAuthState.LoginCanceled,
            OAuthLoginVm.OAuthState.GetAuthInfoError,
            OAuthLoginVm.OAuthState.GetRequestTokenError,
            OAuthLoginVm.OAuthState.RequestTokenIsEmpty,
            OAuthLoginVm.OAuthState.RestLoginError -> viewModel.startAuthIntent()

            else -> {}
        }
    }

    private fun openChromePage() {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.android.chrome"))
        startActivity(i)
    }

    private fun openBrowserPage() {
        val i = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=browser&c=apps"))
        startActivity(i)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A missing data Intent or a foreign request code becomes UnknownError, whose refresh
        // button then reloads the configuration.
        if (data == null || requestCode != requestCodeAuth) {
            viewModel.oauthState.value = OAuthLoginVm.OAuthState.UnknownError
            Log.e(TAG, "unexpected onActivityResult|data:$data, requestCode:$requestCode, resultCode:$resultCode")
            return
        }

        // Only RESULT_OK is passed to getAccessToken. Any other result code becomes LoginCanceled,
        // which the oauthState observer routes to onLoginCanceled.
        if (resultCode == Activity.RESULT_OK) {
            viewModel.getAccessToken(data)
        } else {
            viewModel.oauthState.value = OAuthLoginVm.OAuthState.LoginCanceled
        }
    }

    /**
     * The loader and the error panel are toggled separately. Callers pair showLoader with
     * hideError, and hideLoader with showError, so only one is visible at a time.
     */
    private fun showLoader() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.VISIBLE
    }

    internal fun hideLoader() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.GONE
    }

    internal fun showError() {
        val errorLayout = findViewById<ConstraintLayout>(R.id.errorLayout)
        errorLayout.visibility = View.VISIBLE
    }

    private fun hideError() {
        val errorLayout = findViewById<ConstraintLayout>(R.id.errorLayout)
        errorLayout.visibility = View.GONE
    }
}
