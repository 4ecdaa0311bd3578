/*
 * A callback that receives the data from a scanned QR code as a string.
 */
package ai.whoo.lib.helpers

interface IOnQRListener {
    fun onScan(data: String)
}
