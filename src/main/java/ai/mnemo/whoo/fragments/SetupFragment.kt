/*
 * Pairs the app with a building from a code the user types. The pair button stays disabled until
 * the field holds exactly 34 characters. A click sends the code to AccessPointProxy for decoding.
 * On success, the decoded client location id and customer id are saved through AppUtils and
 * MainActivity is launched after a delay. On failure, the field is cleared and its hint asks for
 * another try.
 */
package ai.mnemo.whoo.fragments

import ai.mnemo.lib.communication.AccessPointProxy
import ai.mnemo.whoo.AppUtils
import ai.mnemo.whoo.R
import ai.mnemo.whoo.activities.MainActivity
import ai.mnemo.whoo.activities.WelcomeActivity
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
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import androidx.fragment.app.Fragment

class SetupFragment : Fragment() {
    private val ADD_TASK_REQUEST = 1 // The request code
    lateinit var appUtils: AppUtils
    lateinit var accessPointProxy: AccessPointProxy
    lateinit var codeField: EditText
    lateinit var pairButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate( R.layout.fragment_setup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // appUtils and accessPointProxy must be set here, before any click, because startPairing
        // uses both.
        appUtils = AppUtils.getInstance(context as WelcomeActivity) // Note: will crash if the cast does not work
        val config = appUtils.config
        accessPointProxy = AccessPointProxy(config, "/api/AccessPointCoder")
        codeField = view.findViewById(R.id.buildingCodeField)
        pairButton = view.findViewById(R.id.pairButton)


        // Starts disabled, so an empty field cannot be submitted before enteredCode sees a valid
        // length.
        enableButton(pairButton, false)

        pairButton.setOnClickListener {
            startPairing()
        }

        codeField.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs after every edit, so the button follows the current length: 33 characters
                // disables it and 34 enables it.
                enteredCode()
            }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    private fun navigateToIntercoms() {
        logger.audit(EventType.ANDROID_CLIENT) {"Navigating back to MainActivity."}
        val i = Intent(context, MainActivity::class.java)

        // ADD_TASK_REQUEST is passed as the request code so a returned result can be matched to
        // this launch.
        dispatch_after(TimeSpan(2), "hackToLoadConfig")  { startActivityForResult(i, ADD_TASK_REQUEST) }
    }
    private fun enteredCode() {
        // A null text counts as invalid, since null == 34 is false.
        val isValid = codeField.text?.length == 34
        enableButton(pairButton, isValid)
    }

    /**
     * Keeps the enabled state and the background drawable in step; startPairing uses isEnabled as
     * its validity check.
     */
    fun enableButton(button: Button, enable: Boolean) {
        button.isEnabled = enable

        if (enable) {
            button.setBackgroundResource(R.drawable.rounded_enabled)
        }
        else if (!enable) {
            button.setBackgroundResource(R.drawable.rounded_disabled)
        }

        button.invalidate()
    }

    private fun startPairing() {
        // The button is only enabled by enteredCode after it has counted 34 characters, so a
        // disabled button means the code is unchecked or a pairing is already running.
        if (!pairButton.isEnabled) {
            logger.error(EventType.ANDROID_CLIENT) { "Not Pairing: Invalid Code " + codeField.text }
            return
        }

        // Blocks a second click while the request runs; the button stays disabled after success,
        // and after failure until a new valid code is typed.
        pairButton.isEnabled = false

        accessPointProxy.executeWithDecoded(codeField.text.toString()) { error, clientLocationId, code ->
            if (error == null) {
                val id = code.toLong()

                val customerId = CustomerId(id)
                appUtils.saveClientLocationIdAndCustomerId(clientLocationId, customerId)
                logger.audit(EventType.ANDROID_CLIENT) { "Successfully paired with code: " + id }
                // Refers to the top-level config, not the local value from onViewCreated, so the
                // logged id is whatever that shared instance holds after saving.
                logger.audit(EventType.ANDROID_CLIENT) { "Successfully changed clientLocationId during pairing to: " +  config.clientLocationId }
                navigateToIntercoms()
            }
            else {
                logger.info(EventType.ANDROID_CLIENT) {"Call to start pairing failed: " + error }
                // Clearing the text fires afterTextChanged, so enteredCode sees 0 characters and
                // keeps the button disabled.
                codeField.text.clear()
                codeField.hint = "wrong code. try again"
            }
        }
    }
}
