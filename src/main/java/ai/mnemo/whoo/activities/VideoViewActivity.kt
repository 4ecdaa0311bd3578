/*
 * Shows the live video of a call from a door and lets the user hang up, mute the microphone or
 * unlock the door. onCreate reads the completion handler, caller id and door name from the
 * launching intent and binds the views. onStart routes volume to the voice-call stream and
 * connects video to the caller through the shared mobileManager; onStop and hangUp disconnect it.
 * Unlocking checks the open button and shows an icon, then a delayed task resets both after the
 * configured relay duration.
 */
package ai.mnemo.whoo.activities

import ai.mnemo.whoo.AppUtils
import ai.mnemo.whoo.R
import ai.whoo.lib.adapters.MuteListener
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.extensions.dispatch_after
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.logger
import android.media.AudioManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

class VideoViewActivity : BaseActivity(), MuteListener {

    lateinit var remoteView: FrameLayout
    lateinit var hangUpButton: ImageButton
    lateinit var doorUnlocked: ImageView
    lateinit var openButton: ToggleButton
    lateinit var muteButton: ToggleButton
    lateinit var doorLbl: TextView

    override fun callDidConnect(from: ClientLocationId) {
        TODO("Not yet implemented")
    }

    override fun doorbellDidDisconnect() {
        logger.info(EventType.ANDROID_CLIENT) {"Received remote disconnect from Doorbell." }
    }

    companion object {
        // STATICS
        const val PARAM_NAME_FROM = "from"
        const val PARAM_NAME_HANDLER = "completionHandler"

         //The door that we might want to connect to.
         const val DOOR_NAME = "doorName"
    }

    lateinit var doorName : String

    /**
     * Called with true when the user hangs up, just before the activity finishes.
     */
    lateinit var completionHandler:(success: Boolean) -> Unit

    // The id of who placed the call.
    lateinit var clientLocationId : ClientLocationId


    lateinit var appUtils : AppUtils


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_view)
        supportActionBar?.hide()

        appUtils = AppUtils.getInstance(this)

        // The three extras are cast without null checks, so the launching intent must supply all
        // of them or onCreate throws.
        completionHandler = this.intent.getSerializableExtra(PARAM_NAME_HANDLER) as (Boolean)->Unit
        clientLocationId =  this.intent.getSerializableExtra(PARAM_NAME_FROM) as ClientLocationId
        doorName = this.intent.getStringExtra(DOOR_NAME) as String

        // Bind UI elements to their IDs
        remoteView = findViewById<View>(R.id.remote_view) as FrameLayout
        // The remote_view container goes to mobileManager here, before onStart connects any video.
        mobileManager.assignView(remoteView)

        doorLbl = findViewById<View>(R.id.doorLbl) as TextView
        doorLbl.text = doorName
        hangUpButton = findViewById<View>(R.id.hang_up_button) as ImageButton
        hangUpButton.setOnClickListener { hangUp() }
        doorUnlocked = findViewById<ImageView>(R.id.doorlocked)
        // The unlocked icon stays hidden until unlockDoor shows it.
        doorUnlocked.visibility = View.GONE
        openButton = findViewById<View>(R.id.open_button) as ToggleButton
        openButton.setOnClickListener { unlockDoor(openButton) }
        muteButton = findViewById<View>(R.id.mute_button) as ToggleButton
        muteButton.setOnClickListener { mute(muteButton) }
    }



    override fun onStart() {
        super.onStart()

        // This runs on every start, so returning to the activity reconnects video that onStop
        // disconnected.
        viewDidLoad()
        viewDidAppear()
    }

    fun viewDidLoad() {
        // While this activity is in front, the hardware volume keys adjust the voice-call stream.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL)
    }

    fun viewDidAppear() {
        mobileManager.connectVideo(clientLocationId)
    }

    override fun onStop() {
        super.onStop()
        // Pairs with connectVideo in onStart, so video is dropped whenever the activity leaves the
        // screen.
        mobileManager.disconnectVideo()
    }

    // Handles hang up button click
    fun hangUp() {
        logger.info(EventType.ANDROID_CLIENT){"Whoo hung up."}
        mobileManager.disconnectVideo()
        // The video is disconnected before the caller is told and the activity closes.
        completionHandler(true)
        finish()
    }

    override fun callDidDisconnect(){
        mobileManager.disconnectVideo()
    }

    fun mute(sender: ToggleButton) {
        // Passes the current mic state as the flag, so with the mic on this calls muteVideo(true);
        // the button is then checked exactly when the mic reads off.
        mute(mobileManager.isMicOn)
        sender.isChecked = !mobileManager.isMicOn

    }

    override fun mute(on: Boolean) {
        mobileManager.muteVideo(on)
        // The logged state is read back from mobileManager after the change, not taken from the
        // argument.
        val muted = !mobileManager.isMicOn
        logger.info(EventType.ANDROID_CLIENT) { "Whoo is muted = $muted." }
    }


    // Unlock door
    fun unlockDoor(sender: ToggleButton) {

        logger.info(EventType.ANDROID_CLIENT) {"Whoo unlocked."}

        mobileManager.unlockDoor()

        // handle UI elements:
        sender.isChecked = true
        // The button is forced to checked and the icon shown, whatever the toggle's prior state
        // was.
        doorUnlocked.visibility = View.VISIBLE

        // Reset the button and icon once the relay duration has passed
        dispatch_after(appUtils.config.relayDuration, "ringIconThread") { this@VideoViewActivity.runOnUiThread {

                               sender.isChecked = false
                               doorUnlocked.visibility = View.GONE

                           }//runOnUiThread
        }

    } //unlockDoor

}
