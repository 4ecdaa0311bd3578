/*
 * Lets the user pair this device by typing a seven-character code, then returns to MainActivity.
 * Every edit to the code field re-checks the code's length and switches the pair button on or off,
 * with a matching background. Pressing the button disconnects setup and sends the code to
 * mobileManager. On failure, the field is cleared and a retry hint is shown. On success, the
 * returned client location and customer ids are saved, and MainActivity is opened after a delay.
 */
package ai.mnemo.whoo.activities

import ai.mnemo.whoo.AppUtils
import ai.mnemo.whoo.R
import ai.mnemo.whoo.extensions.config
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.extensions.TimeSpan
import ai.whoo.lib.extensions.dispatch_after
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.getLogger

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText

class SetupDemoActivity : BaseActivity() {
    /**
     * Request code passed to startActivityForResult when MainActivity is opened after pairing.
     */
    private val ADD_TASK_REQUEST = 1
    lateinit var pairButton: Button
    lateinit var codeField: EditText
    lateinit var appUtils: AppUtils

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appUtils = AppUtils.getInstance(this)
        setContentView(R.layout.activity_setup_demo)
        supportActionBar?.hide()
        codeField = findViewById(R.id.codeField)
        pairButton = findViewById(R.id.pairButton)
        // The button starts disabled and stays so until the field holds exactly seven characters.
        enableButton(pairButton, false)
        pairButton.setOnClickListener {
            startPairing()
        }
        codeField.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, so typing, pasting or clearing the field all refresh the
                // button state.
                enteredCode()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    override fun doorbellDidDisconnect() {
        TODO("Not yet implemented")
    }

    override fun callDidConnect(from: ClientLocationId) {
        TODO("Not yet implemented")
    }

    private fun navigateToIntercoms() {
        getLogger().audit(EventType.ANDROID_CLIENT) {
            "Navigating back to MainActivity."
        }
        val intent = Intent(this, MainActivity::class.java)
        // Delay the navigation so the new configuration can be loaded first
        dispatch_after(TimeSpan(2), "hackToLoadConfig") {
            startActivityForResult(intent, ADD_TASK_REQUEST)
        }
    }

    private fun enteredCode() {
        val code = codeField.text

        // A six- or eight-character code leaves the button disabled, and null text compares as not
        // equal to 7.
        val enabled = code?.length == 7

        enableButton(pairButton, enabled)
    }

    fun enableButton(button: Button, enable: Boolean) {
        button.isEnabled = enable
        if (enable) {
            button.setBackgroundResource(R.drawable.rounded_enabled)
        } else if (!enable) {
            button.setBackgroundResource(R.drawable.rounded_disabled)
        }
        button.invalidate()
    }

    private fun startPairing() {
        if (!pairButton.isEnabled) {
            getLogger().error(EventType.ANDROID_CLIENT) {
                "Not Pairing: Invalid Code ${codeField.text}"
            }
            return
        }
        mobileManager.disconnectSetup()
        // Disabled before the asynchronous call so further taps cannot start a second pairing
        // while one is pending.
        pairButton.isEnabled = false
        mobileManager.performPairingCall(codeField.text.toString()){ error, clientLocationId, customerIdString ->
            if (error != null) {
                getLogger().info(EventType.ANDROID_CLIENT) {
                    "Call to start pairing failed: $error"
                }
                // Clearing fires afterTextChanged, and the empty text keeps the button disabled
                // until seven characters are typed again.
                codeField.text.clear()
                codeField.hint = "wrong code. try again"
                return@performPairingCall
            }

            // The customer id arrives as a string and must parse as a Long, otherwise toLong
            // throws.
            val code = customerIdString!!.toLong()
            val customerId = CustomerId(code)
            // Saved before the next log lines, which read config.clientLocationId.
            appUtils.saveClientLocationIdAndCustomerId(clientLocationId!!, customerId)
            getLogger().audit(EventType.ANDROID_CLIENT) {
                "Successfully paired with code: $code"
            }
            getLogger().audit(EventType.ANDROID_CLIENT) {
                "Successfully changed clientLocationId during pairing to: ${config.clientLocationId}"
            }
            //Relay navigation back to MainActivity
            navigateToIntercoms()
        }
    }
}
