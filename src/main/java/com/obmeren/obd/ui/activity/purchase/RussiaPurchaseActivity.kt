/*
 * Runs the rouble card checkout as a series of steps driven by RussiaPurchaseViewModel. The
 * activity sends every user action to obtainEvent, then draws whatever view state and side effect
 * the view model publishes. Each state rewrites the shared product views, the step texts and the
 * single action button, whose click listener is replaced on every render to send that step's
 * event. Side effects open the account chooser, an error dialog or the card form, or close the
 * screen. The picked account name returns through getEmailResultLauncher as a SelectedEmail event.
 */
package com.obmeren.obd.ui.activity.purchase

import android.accounts.AccountManager
import android.content.ActivityNotFoundException
import android.content.DialogInterface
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
import com.melvizo.mobilepayments.ui.CardFormBottomDialog
import com.obmeren.obd.R
import com.obmeren.obd.ui.dialog.DialogHelper
import com.obmeren.obd.ui.model.purchases.RussiaPurchaseProduct
import com.obmeren.obd.ui.model.purchases.RussiaPurchasesEvent.CreateCurrentScreen
import com.obmeren.obd.ui.model.purchases.RussiaPurchasesEvent.PayBtnClick
import com.obmeren.obd.ui.model.purchases.RussiaPurchasesEvent.SelectedEmail
import com.obmeren.obd.ui.model.purchases.RussiaPurchasesSideEffectEvent
import com.obmeren.obd.ui.model.purchases.RussiaPurchasesSideEffectEvent.ChooseEmailBtnClick
import com.obmeren.obd.ui.model.purchases.RussiaPurchasesSideEffectEvent.CloseScreen
import com.obmeren.obd.ui.model.purchases.RussiaPurchasesSideEffectEvent.ShowBankCardDetailsInputForm
import com.obmeren.obd.ui.model.purchases.RussiaPurchasesSideEffectEvent.ShowErrorDialog
import com.obmeren.obd.ui.model.purchases.RussiaPurchasesViewState
import com.obmeren.obd.ui.model.purchases.RussiaPurchasesViewState.ChooseEmailViewState
import com.obmeren.obd.ui.model.purchases.RussiaPurchasesViewState.FirstScreenLoadingViewState
import com.obmeren.obd.ui.model.purchases.RussiaPurchasesViewState.LoadingCardPaymentScreenViewState
import com.obmeren.obd.ui.model.purchases.RussiaPurchasesViewState.ReadyForPaymentViewState
import com.obmeren.obd.ui.model.purchases.RussiaPurchasesViewState.SuccessPaymentViewState
import com.obmeren.obd.ui.viewmodel.purchase.RussiaPurchaseViewModel
import com.obmeren.obd.util.Log

/**
 * Card payment of a product priced in roubles. PurchaseActivity starts it with the extras
 * "product_id" and "price_rub_micro"; RussiaPurchaseViewModel drives the steps.
 */
class RussiaPurchaseActivity : AppCompatActivity() {

    private val TAG = "RussiaPurchaseActivity"

    /**
     * viewModels() keeps the same view model across configuration changes, so the current step
     * survives a recreated activity.
     */
    private val purchaseViewModel: RussiaPurchaseViewModel by viewModels()

    /**
     * Each view is looked up on its first use, which must come after setContentView in onCreate.
     * The !! makes a missing id fail at that first access.
     */
    private val tvProductTitle: AppCompatTextView by lazy {
        findViewById(R.id.tv_product_title)!!
    }

    private val tvProductDescription: AppCompatTextView by lazy {
        findViewById(R.id.tv_product_description)!!
    }

    private val tvPrice: AppCompatTextView by lazy {
        findViewById(R.id.tv_price)!!
    }

    private val tvEmail: AppCompatTextView by lazy {
        findViewById(R.id.tv_email)!!
    }

    private val tvStepTitle: AppCompatTextView by lazy {
        findViewById(R.id.tv_step_title)!!
    }

    private val tvStepDescription: AppCompatTextView by lazy {
        findViewById(R.id.tv_step_description)!!
    }

    private val btnAction: AppCompatButton by lazy {
        findViewById(R.id.btn_action)!!
    }

    private val lockView: View by lazy {
        findViewById<View>(R.id.lock_view)!!
    }

    private val progressBar: ContentLoadingProgressBar by lazy {
        findViewById(R.id.progress_bar)!!
    }

    /**
     * Registered as a property initializer, before onCreate, because the Activity Result API
     * requires registration before the activity is started.
     */
    private val getEmailResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                // The name comes from the KEY_ACCOUNT_NAME extra and may be null; it is passed on
                // as it is, null included.
                val name = result.data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)

                purchaseViewModel.obtainEvent(SelectedEmail(name))

                Log.d(TAG, "ACCOUNT: name=$name")
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_russia_purchase)

        // This activity is the lifecycle owner, so a new observer after recreation receives the
        // latest state and redraws it.
        purchaseViewModel.viewStateLiveData.observe(this) { viewState ->
            observeState(viewState)
        }

        // A side effect is followed by null so that it is not delivered again; null is skipped.
        purchaseViewModel.sideEffectLiveData.observe(this) { event ->
            event?.let { observeSideEffectEvents(it) }
        }

        supportActionBar?.title = getString(R.string.rus_pay_screen_title)

        // Only the first loading state reacts to this, so a recreated screen keeps its step.
        purchaseViewModel.obtainEvent(CreateCurrentScreen(intent.extras))
    }

    /**
     * Both loading states only put the overlay on the current step. The other three states each
     * redraw the product info and rebind btnAction.
     */
    private fun observeState(viewState: RussiaPurchasesViewState) {
        when (viewState) {
            is FirstScreenLoadingViewState -> showLoadingUi()

            is ChooseEmailViewState -> showChooseEmailUi(viewState.product)

            is ReadyForPaymentViewState -> showReadyForPaymentUi(viewState.product)

            is LoadingCardPaymentScreenViewState -> showLoadingUi()

            is SuccessPaymentViewState -> showSuccessPaymentUi(viewState.product)
        }
    }

    /**
     * Each branch is a one-time action; ShowBankCardDetailsInputForm shows a new
     * CardFormBottomDialog under its TAG.
     */
    private fun observeSideEffectEvents(sideEffectEvent: RussiaPurchasesSideEffectEvent) {
        when (sideEffectEvent) {
            is ChooseEmailBtnClick -> showAccountChooser()

            is ShowErrorDialog -> showErrorDialog(sideEffectEvent.message, sideEffectEvent.onClickListener)

            is ShowBankCardDetailsInputForm -> CardFormBottomDialog().show(supportFragmentManager, CardFormBottomDialog.TAG)

            is CloseScreen -> finish()
        }
    }

    private fun showChooseEmailUi(productInfo: RussiaPurchaseProduct) {
        showProductInfo(productInfo)

        btnAction.setText(R.string.rus_pay_restore_btn_choose_email)
        // The chooser is not opened here; it opens only when ChooseEmailBtnClick comes back from
        // the view model as a side effect.
        btnAction.setOnClickListener {
            purchaseViewModel.obtainEvent(ChooseEmailBtnClick)
        }

        tvStepTitle.setText(R.string.rus_pay_step_1)
        tvStepDescription.setText(R.string.rus_pay_choose_email_description)
    }

    private fun showReadyForPaymentUi(productInfo: RussiaPurchaseProduct) {
        showProductInfo(productInfo)

        btnAction.text = getString(R.string.rus_pay_btn_pay, productInfo.priceByn)
        // The card form appears only when the view model answers this event with
        // ShowBankCardDetailsInputForm.
        btnAction.setOnClickListener {
            purchaseViewModel.obtainEvent(PayBtnClick)
        }

        tvStepTitle.setText(R.string.rus_pay_step_2)
        tvStepDescription.setText(R.string.rus_pay_step_2_description)
    }

    private fun showSuccessPaymentUi(productInfo: RussiaPurchaseProduct) {
        showProductInfo(productInfo)
        // Hidden after showProductInfo made it visible, so the success step shows no price.
        tvPrice.visibility = View.GONE

        btnAction.setText(R.string.rus_pay_restore_btn_close)
        btnAction.setOnClickListener {
            // The activity finishes only when the view model sends CloseScreen back as a side
            // effect.
            purchaseViewModel.obtainEvent(CloseScreen)
        }

        tvStepTitle.setText(R.string.rus_pay_success_title)
        tvStepDescription.setText(R.string.rus_pay_success_message)
    }

    /**
     * Every render method sets the visibility of each view it relies on, because states can follow
     * each other in any order.
     */
    private fun showProductInfo(productInfo: RussiaPurchaseProduct) {
        lockView.visibility = View.GONE
        progressBar.visibility = View.GONE

        tvProductTitle.visibility = View.VISIBLE
        tvProductDescription.visibility = View.VISIBLE
        tvPrice.visibility = View.VISIBLE
        tvStepTitle.visibility = View.VISIBLE
        tvStepDescription.visibility = View.VISIBLE
        btnAction.visibility = View.VISIBLE

        tvProductTitle.setText(productInfo.title)
        tvProductDescription.setText(productInfo.description)
        tvPrice.text = getString(R.string.rus_pay_price, productInfo.priceRub, productInfo.priceByn)
        // An empty email hides the line, but its text is still set below.
        tvEmail.visibility = if (productInfo.email.isEmpty()) View.GONE else View.VISIBLE
        tvEmail.text = getString(R.string.rus_pay_email, productInfo.email)
    }

    /**
     * Only the lock view and progress bar change; the views of the previous step stay beneath them.
     */
    private fun showLoadingUi() {
        lockView.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
    }

    private fun showAccountChooser() {
        try {
            // API 23 and later use the seven-argument form. Older versions use the eight-argument
            // overload, where true is the alwaysPromptForAccount flag, so the chooser shows even
            // with a single account. Null account types allow every type.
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
            // When no activity can handle the chooser intent, launch throws
            // ActivityNotFoundException and a toast is shown instead.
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
     * errorMessage is a string resource id resolved here. The listener, which may be null, goes to
     * the OK dialog.
     */
    private fun showErrorDialog(errorMessage: Int, onClickListener: DialogInterface.OnClickListener?) {
        DialogHelper.showOkDialog(
            supportFragmentManager,
            getString(R.string.rus_pay_error_dialog_title),
            getString(errorMessage),
            onClickListener
        )
    }
}
