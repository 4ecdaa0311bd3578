/*
 * Serves as the launch screen. It reads the stored client location id and customer id through
 * AppUtils, audits them together with device details, and then routes the user. A non-default
 * location id sends the user straight to IntercomsActivity. Otherwise the screen waits for the
 * have-code button, which opens SetupActivity. Every navigation uses startActivityForResult with
 * the same request code.
 */
package ai.mnemo.whoo.activities

import ai.mnemo.whoo.AppUtils
import ai.mnemo.whoo.R
import ai.whoo.lib.communication.ClientLocationId
import ai.whoo.lib.communication.CustomerId
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.logger
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

class MainActivity : AppCompatActivity() {

    private val ADD_TASK_REQUEST = 1  // The request code

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val appUtils = AppUtils.getInstance(this)
        val localFileReadWriter = appUtils.localFileReadWriter

        setContentView(R.layout.activity_main)
        supportActionBar?.hide()


        val clientLocationId = localFileReadWriter.loadClientLocationId()
        val customerId = localFileReadWriter.loadCustomerId()
        logVersion(clientLocationId, customerId)



        // Once pairing has saved a location id, this check is true on later launches, so the setup
        // screen is skipped. This screen is not finished and stays below the intercoms screen in
        // the back stack.
        if (!localFileReadWriter.isDefault(clientLocationId)) {
            navigateToIntercoms()
        }

        val haveCodeButton = findViewById<TextView>(R.id.have_code_button)
        haveCodeButton.setOnClickListener {
            navigatetoSetup()
        }

    }

    private fun navigateToIntercoms() {
        val intent = Intent(this@MainActivity, IntercomsActivity::class.java)
        startActivityForResult(intent, ADD_TASK_REQUEST)
    }

    private fun navigatetoSetupDemo() {
        val intent = Intent(this@MainActivity, SetupDemoActivity::class.java)
        startActivityForResult(intent, ADD_TASK_REQUEST)
    }

    private fun navigatetoSetup() {
        val intent = Intent(this@MainActivity, SetupActivity::class.java)
        startActivityForResult(intent, ADD_TASK_REQUEST)
    }

    private fun logVersion(clientLocationId: ClientLocationId, customerId: CustomerId) {
        val out = "android whoo v2.24 build 166 using clientLocationId = $clientLocationId and customerId = $customerId  -- Android:${Build.VERSION.SDK_INT} Device: ${getDeviceName()})"
        logger.audit(EventType.CLIENT_ID) { out }
    }

    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val product = Build.PRODUCT

        // Builds one "name = value" line for every static field of Build and joins them with line
        // breaks. For static fields, Field.get ignores its argument and returns the field's value.
        return Build::class.java.fields.filter { java.lang.reflect.Modifier.isStatic(it.modifiers) }.map { "Build.${it.name} = ${it.get(it.name)}" }.joinToString(" \n")
    }
}
