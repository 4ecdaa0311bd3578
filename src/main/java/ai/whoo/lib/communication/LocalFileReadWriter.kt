/*
 * Keeps small values and JSON maps as files in a "localData" folder under the app's files
 * directory. Single values are stored as their toString text and read back through a Parsable,
 * which parses the text. A value file that is missing is first written with a default, so it can
 * be read. Maps are written as JSON objects and read back with toNestedMap. Arrays are written and
 * read with Gson.
 */
package ai.whoo.lib.communication

import ai.whoo.lib.extensions.toNestedMap
import ai.whoo.lib.logging.EventType
import ai.whoo.lib.logging.Parsable
import ai.whoo.lib.logging.asParsable
import ai.whoo.lib.logging.logger
import android.content.Context
import com.google.gson.Gson
import java.io.File
import java.io.FileNotFoundException
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.nio.charset.Charset
import org.json.JSONObject

class LocalFileReadWriter(context: Context) {

    /**
     * Fallback client location id: loadClientLocationId returns it when nothing is stored, and
     * isDefault compares against it.
     */
    private val defaultInt: Int = 1
    private val defaultLong: Long = 1L
    private val locIdFileName: String = "clientLocationId.txt"
    private val customerIdFileName: String = "customerId.txt"
    private val configFile = "config.json"

    /**
     * Every file lives here. Only saveValueToFile creates the folder.
     */
    val dataDir: File = File(context.filesDir, "localData")

    /**
     * True once the folder exists, even if the file you need is absent.
     */
    val fileExists: Boolean
        get() = dataDir.exists()

    fun saveClientLocationId(clientLocationId: ClientLocationId) {
        this.setValue(locIdFileName, clientLocationId.id)
    }

    fun loadClientLocationId(): ClientLocationId {
        // A fresh install has no file yet, so "1" is written and ClientLocationId(1) is returned.
        val id = this.valueOrDefault(locIdFileName, defaultInt)
        return ClientLocationId(id)
    }

    fun saveCustomerId(customerId: CustomerId) {
        this.setValue(customerIdFileName, customerId.id)
    }

    fun loadCustomerId(): CustomerId {
        val id = this.valueOrDefault(customerIdFileName, defaultLong)
        return CustomerId(id)
    }

    fun loadConfig(): Map<String, String> {
        return try {
            // Malformed JSON throws while parsing, and any exception here is swallowed and yields
            // an empty map.
            loadDictFromFile(configFile) as Map<String, String>
        } catch (ex: Exception) {
            mapOf()
        }
    }

    @Throws(FileNotFoundException::class)
    fun saveConfig(config: Map<String, String>) {
        saveDictToFile(configFile, config)
    }

    fun loadHierarchicalConfig(fileName: String): Map<String, Any> {
        // Unlike loadConfig, parse errors reach the caller.
        return loadDictFromFile(fileName)
    }

    @Throws(FileNotFoundException::class)
    fun saveHierarchicalConfig(fileName: String, config: Map<String, Any?>) {
        config.toString()
        saveDictToFile(fileName, config)
    }

    protected fun valueOrDefault(key: String, defaultValue: Int): Int {
        // asParsable wraps the default so it can also parse the stored text.
        return this.loadValueFromFile(key, defaultValue.asParsable(), defaultValue)
    }

    protected fun valueOrDefault(key: String, defaultValue: Long): Long {
        return this.loadValueFromFile(key, defaultValue.asParsable(), defaultValue)
    }

    protected fun <T : Parsable<T>> valueOrDefault(key: String, defaultValue: T): T {
        // The default doubles as the parser, so any Parsable type can be stored, such as Repeats.
        return this.loadValueFromFile(key, defaultValue, defaultValue)
    }

    protected fun setValue(key: String, value: Int) {
        this.saveValueToFile(key, value)
    }

    protected fun setValue(key: String, value: Long) {
        this.saveValueToFile(key, value)
    }

    protected fun <T : Parsable<T>> setValue(key: String, value: T) {
        this.saveValueToFile(key, value)
    }

    private fun <T> loadValueFromFile(fileName: String, prototype: Parsable<T>, defaultValue: T): T {
        val file = File(dataDir, fileName)
        // Writing the default first means the read below finds a file and returns the default's
        // parsed text.
        if (!file.exists()) { saveValueToFile(fileName, defaultValue) }
        val valAsString: String? = InputStreamReader(file.inputStream(), Charset.defaultCharset()).use { it.readText() }
        if (valAsString != null) {
            // Parse errors reach the caller; for example, Repeats throws InvalidObjectException on
            // an unknown name.
            return prototype.parse(valAsString)
        }
        this.saveValueToFile(fileName, defaultValue)
        logger.warn(EventType.UNLIKELY_EXCEPTION) { "exception while reading file: $file.  We probably have never set up the $fileName... creating a file with the default value of $defaultValue" }
        return defaultValue
    }

    private fun <T> saveValueToFile(fileName: String, value: T) {
        val file = File(dataDir, fileName)
        // The folder is created on the first write of a value.
        if (!dataDir.exists()) { dataDir.mkdir() }
        if (!file.exists()) { file.createNewFile() }
        // For Repeats, toString gives the enum name, which Repeats.parse matches on reading.
        val valAsString = value.toString()
        try {
            // FileWriter truncates the file, so it holds only the latest value. A failed write is
            // only logged.
            FileWriter(file).use { fw ->
                fw.write(valAsString)
                fw.flush()
            }
        } catch (ex: IOException) {
            logger.warn(EventType.UNLIKELY_EXCEPTION) { "exception while writing to file: $file" }
        }

    }

    @Throws(FileNotFoundException::class)
    fun saveDictToFile(fileName: String, dict: Map<String, Any?>) {
        val file = File(dataDir, fileName)
        val valAsString = JSONObject(dict).toString()

        // outputStream replaces the old contents. It throws FileNotFoundException while dataDir
        // does not exist, hence the annotation.
        OutputStreamWriter(file.outputStream(), Charset.defaultCharset()).use {
            it.write(valAsString)
            it.flush()
        }
    }

    fun loadDictFromFile(fileName: String): Map<String, Any> {
        val file = File(dataDir, fileName)
        // A missing file gives an empty map. Text that is not a JSON object throws.
        if (!file.exists()) { return mapOf() }

        val valAsString = InputStreamReader(file.inputStream(), Charset.defaultCharset()).use { it.readText() }
        return JSONObject(valAsString).toNestedMap()
    }

    @Throws(IOException::class)
    fun <T> saveCodablesToFile(fileName: String, codables: Array<T>) {
        val file = File(dataDir, fileName)
        val valAsString = Gson().toJson(codables).toString()

        OutputStreamWriter(file.outputStream(), Charset.defaultCharset()).apply {
            write(valAsString)
            flush()
        }
    }

    @Throws(IOException::class)
    inline fun <reified T> loadCodableFromFile(fileName: String): Array<T> {
        val file = File(dataDir, fileName)
        if (!file.exists()) { return arrayOf() }

        val valAsString = InputStreamReader(file.inputStream(), Charset.defaultCharset()).readText()
        return Gson().fromJson(valAsString, T::class.java) as Array<T>
    }

    fun isDefault(clientLocationId: ClientLocationId): Boolean {
        // True when the id equals 1, the value stored when none was saved.
        return this.defaultInt == clientLocationId.id
    }
}
