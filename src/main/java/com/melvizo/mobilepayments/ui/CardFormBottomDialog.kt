/*
 * Shows a bottom sheet that collects a card and hands it to the payment SDK. onViewCreated binds
 * the four input layouts and gives each field a text watcher and a focus listener built with this
 * fragment; the holder field gets a second watcher. It also wires the pay and cancel buttons to
 * confirmation dialogs, whose buttons call back into the handle*Click methods through small
 * listener classes. Field values are not cached: the getters re-read the views on each access, so
 * the checks and updateCardState see the current text, and the card leaves the form only through
 * the pay dialog's positive button.
 */
package com.melvizo.mobilepayments.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melvizo.mobilepayments.R
import com.melvizo.mobilepayments.sdk.PaymentSdk
import com.melvizo.mobilepayments.utils.hideSoftKeyboard
import com.melvizo.mobilepayments.utils.showSoftKeyboard
import java.util.Calendar

/**
 * The payment SDK's card form: card number, card holder, expiry date (MM/YY) and CVC. Each field is
 * checked when it loses focus; the pay button is enabled once all four are correct. The card goes
 * to the SDK of the current checkout, which reports the outcome to its result listener.
 */
class CardFormBottomDialog : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "CardFormBottomDialog"
        /**
         * Only isCardMaxLengthAccepted uses this; isCardNumberCorrect itself accepts 13 to 19
         * digits.
         */
        private const val CARD_NUMBER_LENGTH = 16
        private const val MAX_CARD_HOLDER_LENGTH = 26
        /**
         * Five characters, the length of MM/YY with its slash.
         */
        private const val EXPIRY_LENGTH = 5
        private const val CVC_LENGTH = 3
    }

    /**
     * Set in onViewCreated, so calling updateCardState or a check before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tilCardNumber: TextInputLayout
    private lateinit var tilCardHolder: TextInputLayout
    private lateinit var tilExpiry: TextInputLayout
    private lateinit var tilCvc: TextInputLayout
    private lateinit var btnPay: Button

    /**
     * Keeps digits only, so "1234 5678" becomes "12345678" before any check or payment.
     */
    private val cardNumber get() = tilCardNumber.editText?.text.toString().filter { it.isDigit() }
    private val cardHolder get() = tilCardHolder.editText?.text.toString().trim()
    private val expiry get() = tilExpiry.editText?.text.toString()
    private val cvc get() = tilCvc.editText?.text.toString()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.melvizo_card_form, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The !! makes a layout without one of these ids fail at once with a NullPointerException.
        tilCardNumber = view.findViewById(R.id.til_card_number)!!
        tilCardHolder = view.findViewById(R.id.til_card_holder)!!
        tilExpiry = view.findViewById(R.id.til_card_expiry)!!
        tilCvc = view.findViewById(R.id.til_card_cvc)!!
        btnPay = view.findViewById(R.id.btn_card_pay)!!

        tilCardNumber.editText?.apply {
            addTextChangedListener(CardFormBottomDialogCardNumberTextWatcher(tilCardNumber, ::changeFocus, this@CardFormBottomDialog))
            onFocusChangeListener = CardFormBottomDialogCardNumberFocusListener(tilCardNumber, this@CardFormBottomDialog)
        }
        val holderEditText = view.findViewById<TextInputEditText>(R.id.et_card_holder)!!
        // Both watchers go on the same field, with the spaces watcher registered first.
        holderEditText.addTextChangedListener(CardFormBottomDialogCardNameSpacesWatcher(holderEditText))
        holderEditText.addTextChangedListener(CardFormBottomDialogCardNameTextWatcher(tilCardHolder, ::changeFocus, MAX_CARD_HOLDER_LENGTH, this))
        holderEditText.onFocusChangeListener = CardFormBottomDialogCardNameFocusListener(tilCardHolder, this)
        tilExpiry.editText?.apply {
            addTextChangedListener(CardFormBottomDialogExpireDateTextWatcher(tilExpiry, ::changeFocus, this@CardFormBottomDialog))
            onFocusChangeListener = CardFormBottomDialogExpireDateFocusListener(tilExpiry, this@CardFormBottomDialog)
        }
        tilCvc.editText?.apply {
            addTextChangedListener(CardFormBottomDialogCvcTextWatcher(tilCvc, ::changeFocus, this@CardFormBottomDialog))
            onFocusChangeListener = CardFormBottomDialogCvcFocusListener(tilCvc, this@CardFormBottomDialog)
        }

        // The confirmation text shows only the last four digits of the filtered number.
        btnPay.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setMessage(getString(R.string.melvizo_pay_confirm, cardNumber.takeLast(4)))
                .setPositiveButton(R.string.melvizo_pay, CardFormBottomDialogPayYesListener(this))
                .setNegativeButton(android.R.string.cancel, CardFormBottomDialogPayNoListener(this))
                .show()
        }
        view.findViewById<View>(R.id.btn_card_cancel)!!.setOnClickListener {
            AlertDialog.Builder(requireContext())
                .setMessage(R.string.melvizo_cancel_payment_confirm)
                .setPositiveButton(R.string.txt_btn_yes, CardFormBottomDialogCancelYesListener(this))
                .setNegativeButton(R.string.txt_btn_no, CardFormBottomDialogCancelNoListener(this))
                .show()
        }

        // Runs before any input, so the pay button starts disabled while the fields are empty.
        updateCardState()
        tilCardNumber.editText?.requestFocus()
        tilCardNumber.editText?.showSoftKeyboard()
    }

    /** Moves focus to the next field in the order number, expiry, CVC, holder; after the holder the keyboard is hidden. */
    private fun changeFocus(editText: EditText?): Boolean {
        val next = when (editText) {
            tilCardNumber.editText -> tilExpiry.editText
            tilExpiry.editText -> tilCvc.editText
            tilCvc.editText -> tilCardHolder.editText
            else -> null
        }
        // A null or unknown view also ends here; for null the keyboard call is skipped, and false
        // is returned either way.
        if (next == null) {
            editText?.hideSoftKeyboard()
            return false
        }
        return next.requestFocus()
    }

    fun isCardNumberCorrect(): Boolean {
        val digits = cardNumber
        // Length is checked first, so a number that is too short or too long fails without the
        // Luhn sum.
        if (digits.length !in 13..19) {
            return false
        }
        // Luhn check: every second digit from the right is doubled.
        var sum = 0
        // Indexes count from the rightmost digit, so index 1 is the second digit from the right: a
        // digit 8 there becomes 16, then 16 - 9 = 7.
        digits.reversed().forEachIndexed { index, char ->
            var digit = char - '0'
            if (index % 2 == 1) {
                digit *= 2
                if (digit > 9) digit -= 9
            }
            sum += digit
        }
        return sum % 10 == 0
    }

    /**
     * Accepts one or more words of letters, dots, apostrophes and hyphens joined by single spaces.
     * The getter trims, so outer spaces are ignored, but a double space inside the name fails.
     */
    fun isCardNameCorrect(): Boolean = cardHolder.matches(Regex("[A-Za-z.'-]+( [A-Za-z.'-]+)*"))

    fun isExpiryCorrect(): Boolean {
        // matchEntire needs the whole text to match, so "7/31" or "07/31x" fails, while "07/31"
        // gives month 7 and year 2000 + 31.
        val match = Regex("(0[1-9]|1[0-2])/(\\d{2})").matchEntire(expiry) ?: return false
        val month = match.groupValues[1].toInt()
        val year = 2000 + match.groupValues[2].toInt()
        val now = Calendar.getInstance()
        val thisYear = now.get(Calendar.YEAR)
        // Calendar.MONTH counts from 0, hence the + 1; a card stays valid through its whole expiry
        // month.
        return year > thisYear || (year == thisYear && month >= now.get(Calendar.MONTH) + 1)
    }

    /**
     * Needs exactly three digits, so four-digit codes are rejected.
     */
    fun isCVCCorrect(): Boolean = cvc.length == CVC_LENGTH && cvc.all { it.isDigit() }

    fun getCvcError(): String = getString(R.string.melvizo_cvc_invalid)

    fun isCardMaxLengthAccepted(length: Int): Boolean = length == CARD_NUMBER_LENGTH

    fun isCardExpireLengthAccepted(length: Int): Boolean = length == EXPIRY_LENGTH

    fun isCardCvcLengthAccepted(length: Int): Boolean = length == CVC_LENGTH

    /** Enables the pay button only while every field holds a correct value. */
    fun updateCardState() {
        // && stops at the first failed check, so the later fields are not evaluated then.
        btnPay.isEnabled = isCardNumberCorrect() && isCardNameCorrect() && isExpiryCorrect() && isCVCCorrect()
    }

    /** "Cancel the payment?" - yes: the form closes without paying. */
    fun handleCancelYesClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // The confirmation closes first, then the sheet itself.
        dismiss()
    }

    /** "Cancel the payment?" - no: back to the form. */
    fun handleCancelNoClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }

    /** Payment confirmed: the card goes to the SDK and the form closes. */
    fun handlePayYesClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        // Read before dismiss; when no SDK is current, the form still closes and no card is sent.
        val sdk = PaymentSdk.current
        dismiss()
        // The holder name is sent in capitals and the number as digits only.
        sdk?.payByCard(cardNumber, cardHolder.uppercase(), expiry, cvc)
    }

    /** Payment not confirmed: back to the form. */
    fun handlePayNoClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
