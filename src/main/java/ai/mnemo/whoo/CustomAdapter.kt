/*
 * Shows a list of Pass items in a RecyclerView, one row per pass with its name and type. setData
 * replaces the list contents. Tapping a row hands a copy of that pass to the injected
 * DataViewModel and then opens ListItemActivity. The intent carries no extras, so the view model
 * is the only route by which the chosen pass reaches that screen.
 */
package ai.mnemo.whoo

import ai.mnemo.whoo.activities.ListItemActivity
import ai.mnemo.whoo.helpers.DataViewModel
import ai.mnemo.whoo.model.Pass

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import org.koin.core.KoinComponent
import org.koin.core.inject

class CustomAdapter: RecyclerView.Adapter<CustomAdapter.ViewHolder>(), KoinComponent {

    private var mList = ArrayList<Pass>()
    /**
     * Resolved lazily from Koin, on the first row tap.
     */
    private val dataViewModel by inject<DataViewModel>()


    /**
     * Does not notify the adapter, so callers must request a refresh for the shown rows to change.
     */
    fun setData(passList: List<Pass>) {
        mList.clear()
        mList.addAll(passList)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(R.layout.layout_visitorpass, parent, false)

        return ViewHolder(view)
    }

    class ViewHolder(ItemView: View): RecyclerView.ViewHolder(ItemView) {
        val title: TextView = itemView.findViewById(R.id.lblvisitorName)
        val textView: TextView = itemView.findViewById(R.id.subtext)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // position indexes mList, whose size getItemCount reports, so positions stay in range.
        val ItemModel = mList[position]
        holder.title.text = ItemModel.passName
        holder.textView.text = ItemModel.passType.toString()

        holder.itemView.setOnClickListener {
            // A new Pass is built from all eight fields of the row's item instead of passing the
            // list entry itself.
            dataViewModel.setItems(
                Pass(
                    ItemModel.passName,
                    ItemModel.passType,
                    ItemModel.code,
                    ItemModel.startDateTimeLocal,
                    ItemModel.endDateTimeLocal,
                    ItemModel.repeatsArray,
                    ItemModel.repeatsPretty,
                    ItemModel.allDay
                )
            )
            // The activity is started from the row view's own context.
            val intent = Intent(holder.itemView.context, ListItemActivity::class.java)
            holder.itemView.context.startActivity(intent)
        }
    }

    override fun getItemCount(): Int {
        return mList.size
    }
}
