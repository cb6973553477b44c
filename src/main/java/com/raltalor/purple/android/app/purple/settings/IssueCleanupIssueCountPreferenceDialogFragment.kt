/*
 * Lets the user edit a numeric count for a preference in a dialog. Input is limited to four
 * digits, and the OK button is enabled only while the text parses to a number above zero. The
 * starting text comes from the preference on first creation and from saved state after recreation.
 * When the dialog closes with a positive result, the typed text is stored only if the preference's
 * isValid accepts it.
 */
package com.raltalor.purple.android.app.purple.settings

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.preference.PreferenceDialogFragmentCompat
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

class IssueCleanupIssueCountPreferenceDialogFragment : PreferenceDialogFragmentCompat() {

    companion object {

        /**
         * Four digits cap the value at 9999, well inside Int range for parseInt.
         */
        private const val MAX_INPUT_LENTH = 4

        private const val SAVE_STATE_TEXT = "IssueCleanupIssueCountPreferenceDialogFragment.text"

        fun newInstance(key: String): IssueCleanupIssueCountPreferenceDialogFragment {
            return IssueCleanupIssueCountPreferenceDialogFragment().apply {
                arguments = Bundle(1).apply {
                    putString(ARG_KEY, key)
                }
            }
        }
    }

    private var editText: EditText? = null

    private var text: CharSequence? = null

    private val issueCountPreference: IssueCleanupIssueCountPreference
        get() = preference as IssueCleanupIssueCountPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null bundle means this is a fresh dialog, so the stored preference value is used.
        text = if (savedInstanceState == null) {
            issueCountPreference.text
        } else {
            savedInstanceState.getCharSequence(SAVE_STATE_TEXT)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putCharSequence(SAVE_STATE_TEXT, text)
    }

    /**
     * Returning true asks the base class to show the soft keyboard.
     */
    override fun needInputMethod(): Boolean {
        return true
    }

    override fun onBindDialogView(view: View) {
        super.onBindDialogView(view)
        editText = view.findViewById<EditText>(android.R.id.edit)?.apply {
            // Number-class input combined with blocked long-click paste keeps the text to digits,
            // which parseInt below depends on.
            inputType = InputType.TYPE_CLASS_NUMBER
            isLongClickable = false
            filters = arrayOf(InputFilter.LengthFilter(MAX_INPUT_LENTH))
            requestFocus()
            setText(this@IssueCleanupIssueCountPreferenceDialogFragment.text)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(editable: Editable) {
                }

                override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                }

                override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                    (dialog as? AlertDialog)?.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                        val length = charSequence.length
                        isEnabled = when {
                            // Empty text disables OK.
                            length <= 0 -> false
                            else -> {
                                // For example, "12" enables OK, while "0" or "0000" gives 0 and
                                // disables it.
                                val newIssueCount = Integer.parseInt(charSequence.toString().trim())
                                newIssueCount > 0
                            }
                        }
                    }
                }
            })
            // Inside apply, `text` is the EditText's own content, so the cursor goes to the end of
            // the restored value.
            setSelection(text.length)
        } ?: throw IllegalStateException("Dialog view must contain an EditText with id @android:id/edit")
    }

    override fun onDialogClosed(positiveResult: Boolean) {
        if (positiveResult) {
            // editText was set in onBindDialogView, which runs before the dialog can close.
            val textToSave = editText!!.text.toString()
            if (issueCountPreference.isValid(textToSave)) {
                issueCountPreference.text = textToSave
            }
        }
    }

}
