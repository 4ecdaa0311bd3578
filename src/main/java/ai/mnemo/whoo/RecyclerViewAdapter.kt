/*
 * Shows a list of DoorData as rows and sends row taps back to the owning IntercomsActivity.
 * onCreateViewHolder inflates one row and caches its views in a ViewHolder. onBindViewHolder fills
 * the code and name for a position and sets two click listeners: tapping the row opens the video
 * view for that door's location, and tapping the label button asks the activity to rename that
 * door. The item count is read from the shared doors list on each call.
 */
package ai.mnemo.whoo

import ai.mnemo.whoo.activities.DoorData
import ai.mnemo.whoo.activities.IntercomsActivity
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.logger

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import de.hdodenhof.circleimageview.CircleImageView

class RecyclerViewAdapter(val context: IntercomsActivity, val doors: ArrayList<DoorData>) :
    RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Passing parent with attachToRoot false lets the row's layout params resolve against the
        // list while RecyclerView itself attaches the row.
        val v = LayoutInflater.from(parent.context).inflate(R.layout.layout_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        logger.info(EventType.TEMPORARY){"onBindViewHolder"}
        val doorDetail = doors[position]
        holder.doorCode.text = doorDetail.code
        holder.doorName.text = doorDetail.name
        // Listeners are set again on every bind, so a recycled holder acts on the door now at its
        // position rather than the door it first showed.
        holder.parentLayout.setOnClickListener {
            logger.info(EventType.TEMPORARY){"Clicked"}
            context.navigateToVideoView(doorDetail.clientLocationId,doorDetail.name, completionHandler = {logger.info(EventType.ANDROID_CLIENT){"This completionHandler does nothing... in this case the room should have had audio."}})
        }
        holder.doorLabelButton.setOnClickListener {
            logger.info(EventType.TEMPORARY) {
                "Setting up a new Label"
            }
            context.didAskToRename(doorDetail)
        }
    }


    override fun getItemCount(): Int {
        return doors.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val image: CircleImageView
        val doorName: TextView
        val doorCode: TextView
        val doorLabelButton: Button
        val parentLayout: ConstraintLayout

        /**
         * Each view is looked up only once per holder, here, instead of on every bind.
         */
        init {
            image = itemView.findViewById(R.id.image)
            doorName = itemView.findViewById(R.id.door_name)
            doorCode = itemView.findViewById(R.id.door_code)
            doorLabelButton = itemView.findViewById(R.id.door_label)
            parentLayout = itemView.findViewById(R.id.parent_layout)
        }
    }
}
