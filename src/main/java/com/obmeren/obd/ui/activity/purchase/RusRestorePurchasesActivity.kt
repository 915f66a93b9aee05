/*
 * Runs a purchase-restore flow in which the user picks an account email, starts the restore and
 * then sees the result. The view model publishes screen states on viewStateLiveData and one-off
 * actions on sideEffectLiveData. The activity renders each state and reports every button click
 * back through obtainEvent. The account chooser's result comes back as a SelectedEmail event, so
 * what the screen shows is always decided by the view model and never by the activity.
 */
package com.obmeren.obd.ui.activity.purchase

import android.accounts.AccountManager
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import com.obmeren.obd.R
import com.obmeren.obd.ui.dialog.DialogHelper
import com.obmeren.obd.ui.model.purchases.RusRestorePurchasesEvent.RestorePurchasesBtnClick
import com.obmeren.obd.ui.model.purchases.RusRestorePurchasesEvent.SelectedEmail
import com.obmeren.obd.ui.model.purchases.RusRestorePurchasesSideEffectEvent
import com.obmeren.obd.ui.model.purchases.RusRestorePurchasesSideEffectEvent.ChooseEmailBtnClick
import com.obmeren.obd.ui.model.purchases.RusRestorePurchasesSideEffectEvent.CloseScreen
import com.obmeren.obd.ui.model.purchases.RusRestorePurchasesSideEffectEvent.ShowErrorDialog
import com.obmeren.obd.ui.model.purchases.RusRestorePurchasesUiModel
import com.obmeren.obd.ui.model.purchases.RusRestorePurchasesViewState
import com.obmeren.obd.ui.model.purchases.RusRestorePurchasesViewState.ChooseEmailViewState
import com.obmeren.obd.ui.model.purchases.RusRestorePurchasesViewState.LoadingPurchasesScreenViewState
import com.obmeren.obd.ui.model.purchases.RusRestorePurchasesViewState.ReadyForRestoreViewState
import com.obmeren.obd.ui.model.purchases.RusRestorePurchasesViewState.SuccessNoPurchasesRestoredViewState
import com.obmeren.obd.ui.model.purchases.RusRestorePurchasesViewState.SuccessPurchasesRestoredViewState
import com.obmeren.obd.ui.viewmodel.purchase.RusRestorePurchasesViewModel
import com.obmeren.obd.util.Log

class RusRestorePurchasesActivity : AppCompatActivity() {

    private val TAG = "RusRestorePurchasesActivity"

    /**
     * Scoped to this activity through viewModels(), so the same instance and its LiveData outlive
     * configuration changes such as rotation.
     */
    private val restorePurchasesViewModel: RusRestorePurchasesViewModel by viewModels()

    /**
     * Each view is looked up lazily on first access, so none of these properties may be touched
     * before setContentView in onCreate; a lookup before that finds no view and fails the non-null
     * type.
     */
    private val tvProductTitle: AppCompatTextView by lazy {
        findViewById(R.id.tv_product_title)
    }

    private val tvProductDescription: AppCompatTextView by lazy {
        findViewById(R.id.tv_product_description)
    }

    private val tvEmail: AppCompatTextView by lazy {
        findViewById(R.id.tv_email)
    }

    private val tvStepTitle: AppCompatTextView by lazy {
        findViewById(R.id.tv_step_title)
    }

    private val tvStepDescription: AppCompatTextView by lazy {
        findViewById(R.id.tv_step_description)
    }

    private val btnAction: AppCompatButton by lazy {
        findViewById(R.id.btn_action)
    }

    /**
     * lockView and progressBar are shown together only in the loading state; every other render
     * method hides both again.
     */
    private val lockView: View by lazy {
        findViewById<View>(R.id.lock_view)
    }

    private val progressBar: ContentLoadingProgressBar by lazy {
        findViewById(R.id.progress_bar)
    }


    /**
     * Registered as a property initializer so that it exists before the activity reaches STARTED,
     * which registerForActivityResult requires.
     */
    private val getEmailResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            //Get User email
            if (result.resultCode == RESULT_OK) {
                // Only a RESULT_OK result is forwarded; if the user cancels, nothing is sent and
                // the screen keeps its current state. The name can be null when the extra is
                // absent, and it is passed on unchanged.
                val name = result.data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)

                restorePurchasesViewModel.obtainEvent(SelectedEmail(name))

                Log.d("DEV_SAM", "ACCOUNT: name=$name")
            }
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_restore_rus_purchases)

        // Observing with the activity as lifecycle owner re-delivers the latest state after
        // recreation, so a rotated screen is rebuilt from the view model alone.
        restorePurchasesViewModel.viewStateLiveData.observe(this) { viewState ->
            observeState(viewState)
        }

        // Null events are skipped, so a cleared side effect does not run again.
        restorePurchasesViewModel.sideEffectLiveData.observe(this) { event ->
            event?.let { observeSideEffectEvents(it) }
        }

        supportActionBar?.title = getString(R.string.rus_pay_restore_screen_title)
    }

    private fun observeState(viewState: RusRestorePurchasesViewState) {
        // The loading branch only adds the overlay, while every other branch rewrites texts,
        // visibility and the button listener.
        when (viewState) {
            is ChooseEmailViewState -> showChooseEmailUi(viewState.product)

            is ReadyForRestoreViewState -> showReadyForRestoreUi(viewState.product)

            is LoadingPurchasesScreenViewState -> restoringPurchasesScreenUi()

            is SuccessPurchasesRestoredViewState -> showSuccessPurchasesRestoredScreen(viewState.product)

            is SuccessNoPurchasesRestoredViewState -> showNoPurchasesRestoredScreen(viewState.product)
        }
    }

    private fun observeSideEffectEvents(sideEffectEvent: RusRestorePurchasesSideEffectEvent) {
        when (sideEffectEvent) {
            is ChooseEmailBtnClick -> showAccountChooser()

            is ShowErrorDialog -> showErrorDialog(sideEffectEvent.message)

            is CloseScreen -> finish()
        }
    }

    /**
     * Step one: the button asks the view model to start choosing an email, and the chooser opens
     * only when ChooseEmailBtnClick comes back on sideEffectLiveData.
     */
    private fun showChooseEmailUi(productInfo: RusRestorePurchasesUiModel) {
        showEmail(productInfo)

        lockView.visibility = View.GONE
        progressBar.visibility = View.GONE

        tvStepTitle.visibility = View.VISIBLE
        tvStepDescription.visibility = View.VISIBLE
        btnAction.visibility = View.VISIBLE

        btnAction.setText(R.string.rus_pay_restore_btn_choose_email)
        btnAction.setOnClickListener {
            restorePurchasesViewModel.obtainEvent(ChooseEmailBtnClick)
        }

        tvStepTitle.setText(R.string.rus_pay_restore_step_1)
        tvStepDescription.setText(R.string.rus_pay_restore_choose_email_description)
    }

    /**
     * Hides the product block, because only the success screen fills in a restored product's title
     * and description.
     */
    private fun showEmail(productInfo: RusRestorePurchasesUiModel) {
        tvEmail.visibility = View.VISIBLE
        tvProductTitle.visibility = View.GONE
        tvProductDescription.visibility = View.GONE

        tvEmail.text = getString(R.string.rus_pay_email, productInfo.email)
    }

    /**
     * Step two: the email is known, and the button now sends RestorePurchasesBtnClick instead of
     * opening the chooser.
     */
    private fun showReadyForRestoreUi(productInfo: RusRestorePurchasesUiModel) {
        showEmail(productInfo)

        lockView.visibility = View.GONE
        progressBar.visibility = View.GONE

        tvStepTitle.visibility = View.VISIBLE
        tvStepDescription.visibility = View.VISIBLE
        btnAction.visibility = View.VISIBLE

        btnAction.setText(R.string.rus_pay_restore_btn_restore)
        // The listener is replaced rather than added, so one click only ever sends the event for
        // the current state.
        btnAction.setOnClickListener {
            restorePurchasesViewModel.obtainEvent(RestorePurchasesBtnClick)
        }

        tvStepTitle.setText(R.string.rus_pay_restore_step_2)
        tvStepDescription.setText(R.string.rus_pay_restore_step_2_description)
    }

    /**
     * Unlike the other states, this one shows the restored product through showProductInfo next to
     * the email.
     */
    private fun showSuccessPurchasesRestoredScreen(productInfo: RusRestorePurchasesUiModel) {
        showProductInfo(productInfo)

        lockView.visibility = View.GONE
        progressBar.visibility = View.GONE

        tvStepTitle.visibility = View.VISIBLE
        tvStepDescription.visibility = View.VISIBLE
        btnAction.visibility = View.VISIBLE

        btnAction.setText(R.string.rus_pay_restore_btn_close)
        // Closing goes through the view model, which finishes the activity by posting CloseScreen
        // as a side effect.
        btnAction.setOnClickListener {
            restorePurchasesViewModel.obtainEvent(CloseScreen)
        }

        tvStepTitle.setText(R.string.rus_pay_restore_success_title)
        tvStepDescription.setText(R.string.rus_pay_restore_success_message)
    }

    /**
     * Matches the success screen except that it shows only the email and the no-purchases texts.
     */
    private fun showNoPurchasesRestoredScreen(productInfo: RusRestorePurchasesUiModel) {
        showEmail(productInfo)

        lockView.visibility = View.GONE
        progressBar.visibility = View.GONE

        tvStepTitle.visibility = View.VISIBLE
        tvStepDescription.visibility = View.VISIBLE
        btnAction.visibility = View.VISIBLE

        btnAction.setText(R.string.rus_pay_restore_btn_close)
        btnAction.setOnClickListener {
            restorePurchasesViewModel.obtainEvent(CloseScreen)
        }

        tvStepTitle.setText(R.string.rus_pay_restore_success_no_purchases_title)
        tvStepDescription.setText(R.string.rus_pay_restore_success_no_purchases_message)
    }

    private fun showProductInfo(productInfo: RusRestorePurchasesUiModel) {
        tvEmail.visibility = View.VISIBLE
        tvProductTitle.visibility = View.VISIBLE
        tvProductDescription.visibility = View.VISIBLE

        tvProductTitle.setText(productInfo.title)
        tvProductDescription.setText(productInfo.description)
        tvEmail.text = getString(R.string.rus_pay_email, productInfo.email)
    }

    /**
     * From Android M the seven-argument overload is used; older versions use the eight-argument
     * one whose boolean set to true always shows the chooser. The null arguments put no filter on
     * the listed accounts or account types.
     */
    private fun showAccountChooser() {
        try {
            val googlePicker = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AccountManager.newChooseAccountIntent(null, null, null, null, null, null, null)
            } else {
                AccountManager.newChooseAccountIntent(
                    null,
                    null,
                    null,
                    true,
                    null,
                    null,
                    null,
                    null
                )
            }
            getEmailResultLauncher.launch(googlePicker)

        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                this,
                R.string.rus_pay_restore_choose_email_tech_error,
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Only the overlay and spinner are switched on, and every other view stays as the previous
     * state left it.
     */
    private fun restoringPurchasesScreenUi() {
        lockView.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
    }

    /**
     * errorMessage is a string resource id, resolved here with getString before it is passed to
     * the dialog.
     */
    private fun showErrorDialog(errorMessage: Int) {
        DialogHelper.showOkDialog(
            supportFragmentManager,
            getString(R.string.rus_pay_error_dialog_title),
            getString(errorMessage),
            null
        )
    }
}
