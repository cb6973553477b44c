/*
 * Adapts a list of StoragePath entries to spinner rows, keeping its own list rather than the
 * ArrayAdapter's storage, so getItem, getCount and the add and clear overrides all work on items.
 * getView and getDropDownView inflate a row from viewResource or dropDownResource when no recycled
 * view is given, tag it with a StoragePathHolder, and then bindView fills it in. The label comes
 * from getLabelForPath. The optional second line shows usage figures from contentManager, which
 * blocks on isStoragePathAvailable each time a row is bound.
 */
package com.raltalor.purple.android.app.purple.settings

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import com.raltalor.purple.android.app.purple.R
import com.raltalor.purple.android.content.ContentManager
import com.raltalor.purple.android.content.ContentPackageState
import com.raltalor.purple.android.content.StoragePath

class StoragesAdapter(
    context: Context,
    private val contentManager: ContentManager
) : ArrayAdapter<StoragePath>(context, android.R.layout.simple_spinner_dropdown_item) {

    /**
     * Backing list for all item accessors; entries added here are not passed to the ArrayAdapter's
     * own storage.
     */
    private val items: MutableList<StoragePath> = mutableListOf()

    /**
     * Layout for the closed row; changing it affects only views inflated afterwards, since
     * recycled views are reused as they are.
     */
    var viewResource: Int
    var dropDownResource: Int

    init {
        viewResource = R.layout.list_item_storage
        dropDownResource = R.layout.list_item_storage_dropdown
    }

    override fun getItem(position: Int): StoragePath {
        return items[position]
    }

    override fun addAll(vararg newItems: StoragePath) {
        this.items.addAll(newItems.toList())
    }

    override fun add(path: StoragePath?) {
        path?.let { items.add(it) }
    }

    override fun getCount(): Int {
        return items.size
    }

    override fun addAll(collection: Collection<StoragePath>) {
        items.addAll(collection)
    }

    /**
     * Only records the resource for createDropDownView, so the layout given to the superclass
     * constructor is not used for dropdown rows.
     */
    override fun setDropDownViewResource(resource: Int) {
        dropDownResource = resource
    }

    override fun clear() {
        items.clear()
    }

    /**
     * Returns the live backing list, so later add or clear calls show through it.
     */
    fun getItems(): List<StoragePath> {
        return items
    }

    /**
     * A recycled convertView must carry the StoragePathHolder tag set at inflation, because
     * bindView casts it.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        return (convertView ?: createView(parent)).also {
            items[position].apply {
                bindView(it, this)
            }
        }
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        return (convertView ?: createDropDownView(parent)).also {
            items[position].apply {
                bindView(it, this)
            }
        }
    }

    private fun createView(parent: ViewGroup?): View {
        return LayoutInflater.from(context).inflate(viewResource, parent, false).apply {
            tag = StoragePathHolder(this)
        }
    }

    private fun createDropDownView(parent: ViewGroup?): View {
        return LayoutInflater.from(context).inflate(dropDownResource, parent, false).apply {
            tag = StoragePathHolder(this)
        }
    }

    private fun bindView(view: View, storagePath: StoragePath) {
        val holder = view.tag as StoragePathHolder
        holder.text1.text = getLabelForPath(storagePath)
        // Rows whose layout has no text2 show only the label and skip all storage queries.
        holder.text2?.also {
            val mounted = contentManager.isStoragePathAvailable(storagePath).blockingGet()
            if (mounted) {
                val used = storagePath.getUsedSpace()
                val packagesForPath = contentManager.getContentPackages(storagePath)
                // only fully downloaded, visible packages count towards the usage
                val contentPackages = packagesForPath
                    .filter { !ContentPackagePromoKt.isPromoContent(it) }
                    .filter {
                        contentManager.getContentPackageState(storagePath, it) ==
                            ContentPackageState.DOWNLOAD_COMPLETE
                    }
                    .filter { !it.isExcludedFromMove() }
                // Sums the sizes of the filtered packages; for example, packages of 100 and 250
                // bytes give 350.
                val usedByPackages = contentPackages
                    .map { it.getSize() }
                    .sum()
                val usedByPackagesStr = BytesFormatKt.formatBytes(usedByPackages)
                val free = storagePath.getDirectory().freeSpace
                val freeStr = BytesFormatKt.formatBytes(free)
                val usedStr = BytesFormatKt.formatBytes(used)
                // The plural form is chosen by the package count, which is also the first format
                // argument, followed by the package usage, free space and used space strings.
                it.text = context.resources.getQuantityString(
                    R.plurals.settings_storage_usage_android,
                    contentPackages.size,
                    contentPackages.size,
                    usedByPackagesStr,
                    freeStr,
                    usedStr
                )
            } else {
                it.text = "" // storage unavailable: show no usage
            }
        }
    }

    private fun getLabelForPath(storagePath: StoragePath): CharSequence {
        return when (storagePath.getType()) {
            StoragePath.Type.INTERNAL -> {
                context.getString(R.string.settings_storage_type_internal_android)
            }
            StoragePath.Type.EXTERNAL -> {
                // Numbering is the 1-based position among external paths only; with items
                // [internal, external A, external B], B is labelled 2.
                val index = items
                    .filter { it.getType() == StoragePath.Type.EXTERNAL }
                    .indexOf(storagePath) + 1
                val mounted = contentManager.isStoragePathAvailable(storagePath).blockingGet()

                if (mounted) {
                    context.resources.getString(
                        R.string.settings_storage_type_external_android, index)
                } else {
                    // The unavailable variant is parsed as HTML, so its resource text may carry
                    // markup.
                    Html.fromHtml(context.resources.getString(
                        R.string.settings_storage_type_external_unavailable_android, index))
                }
            }
        }
    }

    class StoragePathHolder(val view: View) {
        /**
         * text1 must exist in both row layouts, while text2 is optional.
         */
        val text1: TextView = view.findViewById(R.id.text1)!!
        val text2: TextView? = view.findViewById(R.id.text2)
    }
}
