/*
 * Shows VPN servers in a RecyclerView and hands the tapped server and its position to a click
 * lambda. submit replaces the list and setSelectedIndex marks one row, each redrawing every row;
 * Glide loads each flag from the server's flag value and falls back to a bundled flag when loading
 * fails.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import orange.vpn.free.proxy.R
import orange.vpn.free.proxy.data.dto.server.ResponseGetServers
import orange.vpn.free.proxy.databinding.ItemServerBinding

/** The server list: flag, country, region, ping, and marks for the active and the premium-only servers. */
class ServerAdapter(private val context: Context) : RecyclerView.Adapter<ServerAdapter.ViewHolder>() {

    class ViewHolder(val binding: ItemServerBinding) : RecyclerView.ViewHolder(binding.root)

    private var servers: List<ResponseGetServers.Result> = emptyList()
    /**
     * -1 marks no row; a row's active mark shows when this index points at it or when the server
     * itself reports active.
     */
    private var selectedIndex = -1
    private var onItemClick: (ResponseGetServers.Result, Int) -> Unit = { _, _ -> }

    fun setOnItemClick(listener: (ResponseGetServers.Result, Int) -> Unit) {
        onItemClick = listener
    }

    fun submit(list: List<ResponseGetServers.Result>) {
        servers = list
        notifyDataSetChanged()
    }

    fun setSelectedIndex(index: Int) {
        selectedIndex = index
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = servers.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(ItemServerBinding.inflate(LayoutInflater.from(context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val server = servers[position]
        with(holder.binding) {
            Glide.with(flagIv).load(server.country.flag).error(R.drawable.ic_flag_usa).into(flagIv)
            countryTv.text = server.country.name
            regionTv.text = server.region.name
            // A ping of 0 or less shows as a dash; a ping of 45 shows as "45 ms".
            pingTv.text = if (server.ping > 0) "${server.ping} ms" else "-"
            activeIv.visibility = if (server.isActive || position == selectedIndex) View.VISIBLE else View.GONE
            premiumIv.visibility = if (server.onlyForPremium) View.VISIBLE else View.GONE
            // The server is captured at bind time, while the position is read when the row is
            // tapped.
            root.setOnClickListener { onItemClick(server, holder.bindingAdapterPosition) }
        }
    }
}
