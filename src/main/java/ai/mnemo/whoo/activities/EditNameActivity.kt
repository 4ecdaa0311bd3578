/*
 * Lets the user change the residence label. Once BaseActivity has set up the MobileManager,
 * onCreate puts the current label from config into an edit box and the building name into a
 * caption. The update button sends the typed text through changeLabel for the configured client
 * location, logs it and then leaves the screen. The back text leaves without sending anything.
 */
package ai.mnemo.whoo.activities

import ai.mnemo.whoo.R
import ai.mnemo.whoo.extensions.config
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.logger

import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

class EditNameActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_rename)
        supportActionBar?.hide()
        val backBtn = findViewById<TextView>(R.id.back_btn)
        val houseNameLabel = findViewById<TextView>(R.id.subtext_label)
        val editTextNameLabel = findViewById<EditText>(R.id.edit_text)
        val btn_updtae = findViewById<Button>(R.id.btn_updtae)
        editTextNameLabel.setText(config.residenceLabel)
        houseNameLabel.text = config.buildingName
        btn_updtae.setOnClickListener {
            // Update the name here
            val clientLocationId = config.clientLocationId
            val customerId = config.customerId
            // If the text is null an empty string is sent, and empty text is passed on unchecked.
            mobileManager.changeLabel(clientLocationId , (editTextNameLabel?.text ?: "").toString())
            logger.info(EventType.ANDROID_CLIENT){"Updating label for: $customerId to: ${editTextNameLabel?.text ?: ""}"}
            // The screen closes right after the call returns, without waiting for any result from
            // changeLabel.
            this@EditNameActivity.onBackPressed()
        }
        backBtn.setOnClickListener {
            onBackPressed()
        }
    }

    override fun doorbellDidDisconnect() {
        TODO("Not yet implemented")
    }

    override fun callDidConnect(from : ClientLocationId) {
        TODO("Not yet implemented")
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
