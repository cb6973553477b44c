package com.raltalor.purple.android.app.purple.feedback

import org.json.JSONObject

/**
 * Who gets the feedback e-mail: the `recipients` object of `email_feedback_config.json`
 * (`{"recipients": {"to": [...], "cc": [...], "bcc": [...]}}`); a missing list is empty.
 */
data class FeedbackEmailRecipients(
    val to: List<String>,
    val cc: List<String>,
    val bcc: List<String>
) {

    companion object {

        private const val JSON_TO = "to"

        private const val JSON_CC = "cc"

        private const val JSON_BCC = "bcc"

        fun parse(json: JSONObject?): FeedbackEmailRecipients = FeedbackEmailRecipients(
            json.addresses(JSON_TO),
            json.addresses(JSON_CC),
            json.addresses(JSON_BCC)
        )

        private fun JSONObject?.addresses(name: String): List<String> =
            this?.optJSONArray(name)?.asSequence()?.map { it.trim() }?.filter { it.isNotEmpty() }?.toList()
                ?: emptyList()
    }
}
