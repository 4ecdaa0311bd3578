/*
 * Pairs the device with a location using a code the user types. Each text change runs enteredCode,
 * which enables the pair button only for a 34-character code. Tapping the button sends the code to
 * AccessPointProxy on the AccessPointCoder path for decoding. A successful decode stores the
 * client location id and customer id through AppUtils and returns to MainActivity after a delay. A
 * failed decode clears the field so the user can try again.
 */
package ai.mnemo.whoo.activities

import ai.mnemo.lib.communication.AccessPointProxy
import ai.mnemo.whoo.AppUtils
import ai.mnemo.whoo.R
import ai.mnemo.whoo.extensions.config
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.extensions.TimeSpan
import ai.whoo.lib.extensions.dispatch_after
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.logger
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity

class SetupActivity: AppCompatActivity() {
    lateinit var accessPointProxy: AccessPointProxy
    lateinit var appUtils: AppUtils
    lateinit var codeField: EditText
    lateinit var pairButton: Button

    private val ADD_TASK_REQUEST = 1  // The request code

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        appUtils = AppUtils.getInstance(this)
        val config = appUtils.config
        accessPointProxy = AccessPointProxy(config, "/api/AccessPointCoder")

        setContentView(R.layout.activity_setup)
        supportActionBar?.hide()


        codeField = findViewById<EditText>(R.id.building_code_field)
        pairButton = findViewById<Button>(R.id.pairButton)

        // The button starts disabled because the field is empty until the user types.
        enableButton(pairButton, false)

        pairButton.setOnClickListener {
            startPairing()
        }
        codeField.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {
                enteredCode()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int,
                                           count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int,
                                       before: Int, count: Int) {

            }
        })
    }

    private fun navigateToIntercoms() {
        logger.audit(EventType.ANDROID_CLIENT) { "Navigating back to MainActivity." }
        val intent = Intent(this@SetupActivity, MainActivity::class.java)
        // Start the MainActivity after a delay in order
        // for the new config values to load
        dispatch_after(TimeSpan(2), "hackToLoadConfig") {
            startActivityForResult(intent, ADD_TASK_REQUEST)
        }
    }
    private fun enteredCode() {
        val code = codeField.text
        // Only the length is checked, so any 34 characters enable the button while 33 or 35
        // disable it. The content itself is judged by the decode in startPairing.
        val enableButton = code != null && code.length == 34
        enableButton(pairButton, enableButton)
    }


    /**
     * Keeps the enabled state and the background in step, so the button looks as active as it is.
     * The invalidate call asks for a redraw.
     */
    fun enableButton(button: Button, enable: Boolean) {
        button.isEnabled = enable
        if(enable) {
            button.setBackgroundResource(R.drawable.rounded_enabled)
        } else if(!enable) {
            button.setBackgroundResource(R.drawable.rounded_disabled)
        }
        button.invalidate()
    }


    private fun startPairing() {
        if(!pairButton.isEnabled) {
            logger.error(EventType.ANDROID_CLIENT) { "Not Pairing: Invalid Code ${codeField.text}" }
            return
        }
        // Disabling the button before the request stops a second tap from sending the same code
        // while the first call is pending.
        pairButton.isEnabled = false
        val code = codeField.text.toString()
        accessPointProxy.executeWithDecoded(code) { e, clientLocationId, customerId ->
            if(e == null) {
                val customerIdLong = customerId.toLong()
                val cid = CustomerId(customerIdLong)
                appUtils.saveClientLocationIdAndCustomerId(clientLocationId, cid)
                logger.audit(EventType.ANDROID_CLIENT) { "Successfully paired with code: $customerIdLong" }

                logger.audit(EventType.ANDROID_CLIENT) { "Successfully changed clientLocationId during pairing to: ${config.clientLocationId}" }

                // On the next start, MainActivity finds the non-default location id and moves on
                // to the intercoms screen.
                navigateToIntercoms()
            } else {
                logger.info(EventType.ANDROID_CLIENT) { "Call to start pairing failed: $e" }
                // Clearing the field fires afterTextChanged, so enteredCode sees length 0. The
                // button stays disabled, with the disabled background, until a new 34-character
                // code is typed.
                codeField.text.clear()
                codeField.hint = "wrong code. try again"
            }
        }
    }
}
