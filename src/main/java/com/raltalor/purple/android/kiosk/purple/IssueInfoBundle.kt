@file:JvmName("IssueInfoBundleKt")

package com.raltalor.purple.android.kiosk.purple

import android.os.Bundle
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue
import com.raltalor.purple.android.kiosk.purple.model.catalog.Issue2
import com.raltalor.purple.android.kiosk.purple.model.catalog.Publication

/**
 * The kiosk metadata of an issue that a page opened from it gets (the in-app browser hands it to the page's
 * `_metadata` bridge): the publication's id, name and properties, then the issue's id, name and properties, under the
 * names the issue description templates use. A preview issue describes the issue it previews.
 */
fun createIssueInfoBundle(issue: Publication?): Bundle {
    val bundle = Bundle()
    val fullIssue = when (issue) {
        is Issue -> issue
        is Issue2 -> issue.publication
        else -> null
    } ?: return bundle
    fullIssue.edition?.let { edition ->
        bundle.putString("publication_id", edition.id)
        bundle.putString("publication_name", edition.displayName)
        edition.properties?.forEach { bundle.putString(it.name, it.value) }
    }
    bundle.putString("issue_id", fullIssue.issueId)
    bundle.putString("issue_name", fullIssue.displayName)
    fullIssue.properties?.forEach { bundle.putString(it.name, it.value) }
    return bundle
}
