/*
 * Stores the pass list as JSON in passes.json under dataDir. loadPasses parses that file with
 * Gson, savePasses writes it through saveCodablesToFile, and clearPasses overwrites it with an
 * empty array. readFile returns an asset's whole text.
 */
package ai.mnemo.whoo.extensions

import ai.mnemo.whoo.model.Pass
import ai.whoo.lib.communication.LocalFileReadWriter
import android.content.res.AssetManager
import com.google.gson.Gson
import java.io.File
import java.io.IOException
import java.nio.charset.Charset

private val passesFile = "passes.json"
@Throws(IOException::class) fun LocalFileReadWriter.loadPasses(): Array<Pass> {
    val file = File(dataDir, passesFile);
    // A missing file means nothing was saved yet, so it returns an empty array rather than
    // failing.
    if (!file.exists()) return arrayOf();

    val gson = Gson();
    val json = file.readBytes().toString(Charset.defaultCharset())
    return gson.fromJson(json, Array<Pass>::class.java);
}
@Throws(IOException::class) fun LocalFileReadWriter.savePasses(passes: Array<Pass>) {
    saveCodablesToFile(passesFile, passes)
}
@Throws(IOException::class) fun LocalFileReadWriter.clearPasses() {
    savePasses(arrayOf())
}

fun AssetManager.readFile(fileName: String) = open(fileName).bufferedReader().use { it.readText() }
