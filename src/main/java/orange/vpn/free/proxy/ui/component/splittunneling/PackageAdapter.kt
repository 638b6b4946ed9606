package orange.vpn.free.proxy.ui.component.splittunneling

import android.app.Activity
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.core.content.edit
import androidx.recyclerview.widget.RecyclerView
import orange.vpn.free.proxy.databinding.ItemPackageBinding

/**
 * The installed apps, each with a check box: the checked ones bypass the VPN. Their package names are kept in
 * [sharedPref] under "tunneling_exceptions" as `[a, b]`, which the splash screen reads back.
 * [apps] is what is shown until [load] reads the installed apps (null: nothing).
 */
class PackageAdapter(
    activity: Activity,
    apps: List<AppItem>?,
    private val sharedPref: SharedPreferences,
) : RecyclerView.Adapter<PackageAdapter.ViewHolder>(), Filterable {

    class AppItem(val packageName: String, val label: String, val icon: Drawable)

    class ViewHolder(val binding: ItemPackageBinding) : RecyclerView.ViewHolder(binding.root)

    private val inflater = LayoutInflater.from(activity)
    private var all: List<AppItem> = apps.orEmpty()
    private var shown: List<AppItem> = all
    private var query = ""
    private val chosen: MutableList<String> =
        sharedPref.getString(KEY, "").orEmpty().removePrefix("[").removeSuffix("]")
            .split(",").map { it.trim() }.filter { it.isNotEmpty() }.toMutableList()

    /** Reads the installed apps on the calling thread, then shows them on the UI thread and reports [callback]. */
    fun load(activity: Activity, callback: SplitTunnelingActivity.LoadCallback) {
        val pm = activity.packageManager
        val items = pm.getInstalledApplications(0)
            .filter { it.packageName != activity.packageName }
            .map { AppItem(it.packageName, pm.getApplicationLabel(it).toString(), pm.getApplicationIcon(it)) }
            .sortedBy { it.label.lowercase() }
        activity.runOnUiThread {
            all = items
            show(matching(items, query))
            callback.onComplete()
        }
    }

    private fun matching(items: List<AppItem>, text: String): List<AppItem> =
        if (text.isEmpty()) items else items.filter { it.label.contains(text, ignoreCase = true) }

    private fun show(items: List<AppItem>) {
        shown = items
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val source = all
            return FilterResults().apply { values = source to matching(source, constraint?.toString().orEmpty()) }
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults) {
            val (source, items) = results.values as Pair<List<AppItem>, List<AppItem>>
            query = constraint?.toString().orEmpty()
            // The apps may have been loaded while this filter ran: filter the loaded ones then.
            show(if (source === all) items else matching(all, query))
        }
    }

    override fun getItemCount(): Int = shown.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemPackageBinding.inflate(inflater, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val app = shown[position]
        holder.binding.appName.text = app.label
        holder.binding.appIcon.setImageDrawable(app.icon)
        holder.binding.appCheck.setOnCheckedChangeListener(null)
        holder.binding.appCheck.isChecked = app.packageName in chosen
        holder.binding.appCheck.setOnCheckedChangeListener { _, checked ->
            chosen.remove(app.packageName)
            if (checked) chosen.add(app.packageName)
            sharedPref.edit { putString(KEY, chosen.toString()) }
        }
    }

    private companion object {
        const val KEY = "tunneling_exceptions"
    }
}
