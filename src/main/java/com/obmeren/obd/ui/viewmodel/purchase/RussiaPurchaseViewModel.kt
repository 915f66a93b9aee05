/*
 * Drives a card-purchase screen as a state machine held in LiveData: the UI sends events to
 * obtainEvent, which routes each one to the reduce overload for the current view state. The flow
 * is loading, then choosing an email, then ready to pay, then loading the card form, and finally
 * success or back to ready on failure. Network calls run on the IO dispatcher and switch to Main
 * before touching LiveData. The payment client reports back through paymentSdkResultListener. All
 * states share one mutable productInfo that is filled in step by step.
 */
package com.obmeren.obd.ui.viewmodel.purchase

import android.app.Application
import android.content.DialogInterface
import android.os.Bundle
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.melvizo.mobilepayments.models.network.response.MelviZoResponse
import com.melvizo.mobilepayments.models.network.response.ResponseStatus
import com.melvizo.mobilepayments.sdk.OnResultListener
import com.obmeren.obd.App
import com.obmeren.obd.R
import com.obmeren.obd.data.model.network.request.CheckoutData
import com.obmeren.obd.data.network.HttpResult
import com.obmeren.obd.data.repository.PaymentRepository
import com.obmeren.obd.ui.model.purchases.RussiaPurchaseProduct
import com.obmeren.obd.ui.model.purchases.RussiaPurchasesEvent
import com.obmeren.obd.ui.model.purchases.RussiaPurchasesSideEffectEvent
import com.obmeren.obd.ui.model.purchases.RussiaPurchasesViewState
import com.obmeren.obd.util.Log
import com.obmeren.obd.util.billing.bepaid.BePaidClient
import com.obmeren.obd.util.billing.bepaid.BePaidOrder
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RussiaPurchaseViewModel(application: Application) : AndroidViewModel(application) {

    val BEL_RUS_KURS = 26.0004f

    private val _viewStateLiveData = MutableLiveData<RussiaPurchasesViewState>(RussiaPurchasesViewState.FirstScreenLoadingViewState)

    val viewStateLiveData: LiveData<RussiaPurchasesViewState>
        get() = _viewStateLiveData

    /**
     * One-shot UI events. Each is set and then reset to null straight away, so active observers
     * receive it once and an observer attaching later does not replay it.
     */
    private val _sideEffectLiveData = MutableLiveData<RussiaPurchasesSideEffectEvent?>(null)

    val sideEffectLiveData: LiveData<RussiaPurchasesSideEffectEvent?>
        get() = _sideEffectLiveData

    /**
     * Empty until createScreen reads it from the bundle.
     */
    private var productId: String = ""
    /**
     * Set only after the checkout request succeeds, and cleared at the start of each pay attempt.
     */
    private  var trackingId: Long? = null
    /**
     * Filled by onTokenReady.
     */
    private var transactionToken: String = ""
    /**
     * The same instance is passed into every view state, so later changes to price or email show
     * up in states that were built earlier.
     */
    private var productInfo = RussiaPurchaseProduct()
    private val repository = PaymentRepository()

    private val paymentSdkResultListener = object : OnResultListener {

        // On success, the saved purchase email and purchase list are cleared and then rewritten,
        // so only the latest purchase is kept. On any other status, the screen returns to
        // ReadyForPayment so the user can try again, with an error text looked up from the status.
        override fun onPaymentFinished(melviZoResponse: MelviZoResponse, cardToken: String?) {
            Log.d("DEV_QUINN", "Payment finished")
            if (melviZoResponse.status == ResponseStatus.SUCCESS) {
                Log.d("DEV_QUINN", "SUCCESS")
                _viewStateLiveData.value = RussiaPurchasesViewState.SuccessPaymentViewState(productInfo)
                repository.clearPurchaseEmail()
                repository.savePurchaseEmail(productInfo.email)
                repository.clearSavedPurchases()
                repository.savePurchase(productId)
            } else {
                _viewStateLiveData.value = RussiaPurchasesViewState.ReadyForPaymentViewState(productInfo)
                val message = BePaidClient.getErrorMessage(melviZoResponse.status)
                _sideEffectLiveData.value = RussiaPurchasesSideEffectEvent.ShowErrorDialog(
                    message,
                    null
                )
                _sideEffectLiveData.value = null
            }
        }

        // Stores the token, re-enables the payment UI and asks the view to show the card input
        // form.
        override fun onTokenReady(token: String) {
            this@RussiaPurchaseViewModel.transactionToken = token
            _viewStateLiveData.value = RussiaPurchasesViewState.ReadyForPaymentViewState(productInfo)
            _sideEffectLiveData.value = RussiaPurchasesSideEffectEvent.ShowBankCardDetailsInputForm
            _sideEffectLiveData.value = null
        }
    }

    private val bePaidClient = BePaidClient(paymentSdkResultListener)

    fun obtainEvent(event: RussiaPurchasesEvent) {
        // A null or unknown state falls into else, so events are ignored until a state is set.
        when (val currentState = viewStateLiveData.value) {
            is RussiaPurchasesViewState.FirstScreenLoadingViewState -> reduce(event, currentState)
            is RussiaPurchasesViewState.ChooseEmailViewState -> reduce(event, currentState)
            is RussiaPurchasesViewState.LoadingCardPaymentScreenViewState -> reduce(event, currentState)
            is RussiaPurchasesViewState.ReadyForPaymentViewState -> reduce(event, currentState)
            is RussiaPurchasesViewState.SuccessPaymentViewState -> reduce(event, currentState)
            else -> {}
        }
    }

    private fun reduce(event: RussiaPurchasesEvent, state: RussiaPurchasesViewState.FirstScreenLoadingViewState) {
        when (event) {
            is RussiaPurchasesEvent.CreateCurrentScreen -> {
                createScreen(event.bundle)
            }
            else -> {}
        }
    }

    /**
     * ChooseEmailBtnClick is both an input event and a side effect, so it is simply echoed back to
     * the view.
     */
    private fun reduce(event: RussiaPurchasesEvent, state: RussiaPurchasesViewState.ChooseEmailViewState) {
        when (event) {
            is RussiaPurchasesSideEffectEvent.ChooseEmailBtnClick -> {
                _sideEffectLiveData.value = RussiaPurchasesSideEffectEvent.ChooseEmailBtnClick
                _sideEffectLiveData.value = null
            }
            is RussiaPurchasesEvent.SelectedEmail -> {
                maybeShowReadyForPaymentUi(event.email)
            }
            else -> {}
        }
    }

    private fun reduce(event: RussiaPurchasesEvent, state: RussiaPurchasesViewState.ReadyForPaymentViewState) {
        when (event) {
            is RussiaPurchasesEvent.PayBtnClick -> {
                pay()
            }
            else -> {}
        }
    }

    /**
     * Ignores every event while the card form is loading, so repeated pay clicks during a checkout
     * request are dropped.
     */
    private fun reduce(event: RussiaPurchasesEvent, state: RussiaPurchasesViewState.LoadingCardPaymentScreenViewState) {}

    private fun reduce(event: RussiaPurchasesEvent, state: RussiaPurchasesViewState.SuccessPaymentViewState) {
        when (event) {
            is RussiaPurchasesSideEffectEvent.CloseScreen -> {
                _sideEffectLiveData.value = RussiaPurchasesSideEffectEvent.CloseScreen
                _sideEffectLiveData.value = null
            }
            else -> {}
        }
    }

    private fun createScreen(bundle: Bundle?) {

        // With no bundle the screen stays in FirstScreenLoadingViewState indefinitely.
        if (bundle == null) {
            return
        }

        CoroutineScope(Dispatchers.IO).launch {
            when (val result = repository.getRateBynRub()) {
                is HttpResult.Success ->
                    withContext(Dispatchers.Main) {
                        val rate = result.data.rate
                        productId = bundle.getString("product_id", "")
                        // The price arrives in micro-units, so a value of 299_000_000 gives 299.0.
                        // With a rate of 30, priceByn is then roundTo(9.9666…, 2) = 9.97.
                        productInfo.priceRub = bundle.getLong("price_rub_micro", 0L) / 1_000_000F
                        productInfo.priceByn = roundTo(productInfo.priceRub / rate, 2)

                        // Other product ids keep the default title and description of
                        // RussiaPurchaseProduct.
                        if (productId == "full_app_version") {
                            productInfo.title = R.string.rus_pay_full_version_title
                            productInfo.description = R.string.rus_pay_full_version_description
                        }
                        _viewStateLiveData.value = RussiaPurchasesViewState.ChooseEmailViewState(productInfo)
                    }
                else ->
                    withContext(Dispatchers.Main) {
                        // The error dialog's click handler posts CloseScreen, so a failed rate
                        // fetch ends the screen instead of leaving it stuck on the loading state.
                        _sideEffectLiveData.value = RussiaPurchasesSideEffectEvent.ShowErrorDialog(
                            R.string.rus_pay_result_status_error,
                            DialogInterface.OnClickListener { _, _ ->
                                _sideEffectLiveData.value = RussiaPurchasesSideEffectEvent.CloseScreen
                            }
                        )
                        _sideEffectLiveData.value = null
                    }
            }
        }
    }

    private fun maybeShowReadyForPaymentUi(email: String?) {
        // The check is false for null or empty input, so the !! below cannot throw.
        if (email.isValidEmail()) {
            productInfo.email = email!!
            _viewStateLiveData.value = RussiaPurchasesViewState.ReadyForPaymentViewState(productInfo)
        } else {
            _sideEffectLiveData.value = RussiaPurchasesSideEffectEvent.ShowErrorDialog(
                R.string.rus_pay_email_validation_error,
                null
            )
            _sideEffectLiveData.value = null
        }
    }

    private fun pay() {
        // Entering this state makes further events, including PayBtnClick, no-ops until a result
        // arrives.
        _viewStateLiveData.value = RussiaPurchasesViewState.LoadingCardPaymentScreenViewState

        CoroutineScope(Dispatchers.IO).launch {
            trackingId = null
            val request = CheckoutData("HARRY", productInfo.email, productId)
            when (val result = repository.getTrackingId(request)) {
                is HttpResult.Success -> {
                    trackingId = result.data.trackingId
                    // The order description combines the title and description strings, separated
                    // by ". ".
                    val order = BePaidOrder(
                        trackingId!!,
                        productInfo.priceByn,
                        App.getInstance().getString(productInfo.title) + ". " + App.getInstance().getString(productInfo.description),
                        productId,
                        productInfo.email
                    )
                    bePaidClient.pay(order)
                }
                is HttpResult.UnSuccess -> {
                    when (result.code) {
                        // The purchase is recorded locally exactly as on a successful payment, and
                        // the dialog's click then closes the screen.
                        422 -> { // Purchase already owned
                            repository.clearPurchaseEmail()
                            repository.savePurchaseEmail(productInfo.email)
                            repository.clearSavedPurchases()
                            repository.savePurchase(productId)
                            showNetworkErrorDialog(
                                R.string.rus_pay_result_purchase_already_owned,
                                DialogInterface.OnClickListener { _, _ ->
                                    _sideEffectLiveData.value = RussiaPurchasesSideEffectEvent.CloseScreen
                                }
                            )
                        }
                        else ->
                            showNetworkErrorDialog(R.string.rus_pay_result_status_error, null)

                    }
                }
                else ->
                    showNetworkErrorDialog(R.string.rus_pay_result_status_error, null)
            }
        }
    }

    /**
     * LiveData values can be set only on the main thread, hence the withContext. Resetting to
     * ReadyForPayment lets the user retry after closing the dialog.
     */
    private suspend fun showNetworkErrorDialog(errorMessage: Int, onClickListener: DialogInterface.OnClickListener?) {
        withContext(Dispatchers.Main) {
            _viewStateLiveData.value = RussiaPurchasesViewState.ReadyForPaymentViewState(productInfo)
            _sideEffectLiveData.value = RussiaPurchasesSideEffectEvent.ShowErrorDialog(errorMessage, onClickListener)
            _sideEffectLiveData.value = null
        }
    }

    /**
     * Accepts only non-empty text that fully matches the platform's email pattern.
     */
    private fun CharSequence?.isValidEmail() = !this.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
    private fun roundTo(value: Float, decimalPlace: Int): Float {
        // Going through toString keeps the decimal digits the float prints, so 9.965f becomes
        // "9.965" and rounds HALF_UP to 9.97. Building from the binary value could instead give
        // 9.96499… and round down. The result is converted back to Float, so it is the closest
        // float to the rounded value.
        val bd = BigDecimal(value.toString()).setScale(decimalPlace, RoundingMode.HALF_UP)
        return bd.toFloat()
    }


}
