/*
 * Adapts a parser object to a Kotlin (String) -> FeedbackEmailConfig function, for code that
 * expects a lambda.
 */
package com.raltalor.purple.android.app.purple.feedback

// Function reference to FeedbackEmailConfig.fromJson
internal class FeedbackConfigParseFunction(
    private val companion: FeedbackEmailConfig.FeedbackEmailConfigParser
) : (String) -> FeedbackEmailConfig {
    override fun invoke(json: String): FeedbackEmailConfig = companion.fromJson(json)
}
