/*
 * Holds the state of the purchase-restore screen and turns UI events into new view states or
 * one-shot side effects. On creation it reads the saved purchase email from Settings. A valid
 * email starts the screen in the ready-to-restore state, and anything else starts it in the
 * choose-email state. obtainEvent picks a reduce overload by the current state, so each event
 * counts only in the states that accept it. restorePurchases asks PaymentRepository off the main
 * thread; back on the main thread, it saves the email and purchase when the full-version product
 * is found. One RusRestorePurchasesUiModel is changed in place and passed into every state.
 */
package com.obmeren.obd.ui.viewmodel.purchase

import android.app.Application
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.obmeren.obd.R
import com.obmeren.obd.data.Settings
import com.obmeren.obd.data.network.HttpResult
import com.obmeren.obd.data.repository.PaymentRepository
import com.obmeren.obd.ui.model.purchases.RusRestorePurchasesEvent
import com.obmeren.obd.ui.model.purchases.RusRestorePurchasesSideEffectEvent
import com.obmeren.obd.ui.model.purchases.RusRestorePurchasesUiModel
import com.obmeren.obd.ui.model.purchases.RusRestorePurchasesViewState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class RusRestorePurchasesViewModel(application: Application) : AndroidViewModel(application) {

    private val _viewStateLiveData = MutableLiveData<RusRestorePurchasesViewState>()

    val viewStateLiveData: LiveData<RusRestorePurchasesViewState>
        get() = _viewStateLiveData

    // A side effect is followed by null so that a recreated screen does not handle it again.
    private val _sideEffectLiveData = MutableLiveData<RusRestorePurchasesSideEffectEvent?>(null)

    val sideEffectLiveData: LiveData<RusRestorePurchasesSideEffectEvent?>
        get() = _sideEffectLiveData

    /**
     * Changed in place, so each state refers to the current email, title and description rather
     * than a snapshot.
     */
    private val productInfo = RusRestorePurchasesUiModel()
    private val repository = PaymentRepository()

    init {
        // Runs once per view model, so a recreated screen keeps its current state instead of
        // rereading Settings.
        val savedEmail = Settings.getInstance(application).rusPurchasesEmail
        if (savedEmail.isValidEmail()) {
            productInfo.email = savedEmail
            _viewStateLiveData.value = RusRestorePurchasesViewState.ReadyForRestoreViewState(productInfo)
        } else {
            _viewStateLiveData.value = RusRestorePurchasesViewState.ChooseEmailViewState(productInfo)
        }
    }

    fun obtainEvent(event: RusRestorePurchasesEvent) {
        // LoadingPurchasesScreenViewState falls to else, so taps made while a request runs are
        // dropped.
        when (val currentState = viewStateLiveData.value) {
            is RusRestorePurchasesViewState.ChooseEmailViewState -> reduce(event, currentState)
            is RusRestorePurchasesViewState.ReadyForRestoreViewState -> reduce(event, currentState)
            is RusRestorePurchasesViewState.SuccessPurchasesRestoredViewState -> reduce(event, currentState)
            is RusRestorePurchasesViewState.SuccessNoPurchasesRestoredViewState -> reduce(event, currentState)
            else -> {}
        }
    }

    private fun reduce(event: RusRestorePurchasesEvent, state: RusRestorePurchasesViewState.ChooseEmailViewState) {
        when (event) {
            is RusRestorePurchasesSideEffectEvent.ChooseEmailBtnClick -> {
                // setValue delivers synchronously to active observers, so the click is handled
                // before null replaces it.
                _sideEffectLiveData.value = RusRestorePurchasesSideEffectEvent.ChooseEmailBtnClick
                _sideEffectLiveData.value = null
            }
            is RusRestorePurchasesEvent.SelectedEmail -> {
                maybeShowReadyForRestoreUi(event.email)
            }
            else -> {}
        }
    }

    private fun reduce(event: RusRestorePurchasesEvent, state: RusRestorePurchasesViewState.ReadyForRestoreViewState) {
        when (event) {
            is RusRestorePurchasesEvent.RestorePurchasesBtnClick -> {
                restorePurchases()
            }
            else -> {}
        }
    }

    /**
     * In either success state the only accepted event is CloseScreen; closeScreen ignores every
     * other event.
     */
    private fun reduce(event: RusRestorePurchasesEvent, state: RusRestorePurchasesViewState.SuccessPurchasesRestoredViewState) {
        closeScreen(event)
    }

    private fun reduce(event: RusRestorePurchasesEvent, state: RusRestorePurchasesViewState.SuccessNoPurchasesRestoredViewState) {
        closeScreen(event)
    }

    private fun closeScreen(event: RusRestorePurchasesEvent) {
        if (event is RusRestorePurchasesSideEffectEvent.CloseScreen) {
            _sideEffectLiveData.value = RusRestorePurchasesSideEffectEvent.CloseScreen
            _sideEffectLiveData.value = null
        }
    }

    private fun maybeShowReadyForRestoreUi(email: String?) {
        // isValidEmail rejects null and empty text, so the !! below only sees a non-null value. An
        // invalid address keeps the choose-email state and sends the validation error instead.
        if (email.isValidEmail()) {
            productInfo.email = email!!
            _viewStateLiveData.value = RusRestorePurchasesViewState.ReadyForRestoreViewState(productInfo)
        } else {
            _sideEffectLiveData.value = RusRestorePurchasesSideEffectEvent.ShowErrorDialog(R.string.rus_pay_email_validation_error)
            _sideEffectLiveData.value = null
        }
    }

    private fun restorePurchases() {
        // While this loading state is current, obtainEvent ignores every event until the request
        // ends.
        _viewStateLiveData.value = RusRestorePurchasesViewState.LoadingPurchasesScreenViewState

        // The request runs on the IO dispatcher. Every LiveData change happens inside
        // withContext(Dispatchers.Main), because setValue off the main thread throws.
        CoroutineScope(Dispatchers.IO).launch {
            // The same application id as the checkout in RussiaPurchaseViewModel.
            val result = repository.getPurchases("HARRY", productInfo.email)
            withContext(Dispatchers.Main) {
                if (result is HttpResult.Success) {
                    // The purchase counts only when the response data contains full_app_version.
                    // In that case the new email and purchase replace what was saved before.
                    if (result.data.contains("full_app_version")) {
                        repository.clearPurchaseEmail()
                        repository.savePurchaseEmail(productInfo.email)
                        repository.clearSavedPurchases()
                        repository.savePurchase(result.data)
                        productInfo.title = R.string.rus_pay_full_version_title
                        productInfo.description = R.string.rus_pay_full_version_description
                        _viewStateLiveData.value = RusRestorePurchasesViewState.SuccessPurchasesRestoredViewState(productInfo)
                    } else {
                        // A successful response without that product still ends in a terminal
                        // state where only CloseScreen is accepted.
                        _viewStateLiveData.value = RusRestorePurchasesViewState.SuccessNoPurchasesRestoredViewState(productInfo)
                    }
                } else {
                    // A failed request returns the screen to ready-to-restore so it can be
                    // retried, and then sends the error dialog.
                    _viewStateLiveData.value = RusRestorePurchasesViewState.ReadyForRestoreViewState(productInfo)
                    _sideEffectLiveData.value = RusRestorePurchasesSideEffectEvent.ShowErrorDialog(R.string.rus_pay_result_status_error)
                    _sideEffectLiveData.value = null
                }
            }
        }
    }

    /**
     * matches() requires Patterns.EMAIL_ADDRESS to cover the whole text, so an address with extra
     * text around it is rejected.
     */
    private fun CharSequence?.isValidEmail() = !this.isNullOrEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
}
