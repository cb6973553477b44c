// Stand-in for the code that the kotlin-android-extensions compiler plugin (not available with kotlin-maven-plugin)
// generates for layout/fragment_kiosk_search.xml: one property per view id the kiosk search screen uses, looked up
// with findViewById on the fragment's view (or, before it has one, on its activity).
@file:Suppress("ObjectPropertyName")

package kotlinx.android.synthetic.main.fragment_kiosk_search

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import com.raltalor.purple.android.app.purple.R

private fun <T : View> Fragment.findView(id: Int): T {
    val root: View? = view ?: activity?.findViewById(android.R.id.content)
    return root?.findViewById(id)
        ?: throw IllegalStateException("View ${resources.getResourceEntryName(id)} not found in $this")
}

val Fragment.recycler_search_results: RecyclerView
    get() = findView(R.id.recycler_search_results)

val Fragment.btn_retry: Button
    get() = findView(R.id.btn_retry)

val Fragment.txt_empty_search_result_view: TextView
    get() = findView(R.id.txt_empty_search_result_view)

val Fragment.container_retry: ViewGroup
    get() = findView(R.id.container_retry)

val Fragment.progress_search: ProgressBar
    get() = findView(R.id.progress_search)

val Fragment.txt_error_message: TextView
    get() = findView(R.id.txt_error_message)
