/*
 * Contract for sending a JavaScript command string to the page.
 */
package np.ua.awis_mobile.mvp.novapay_frame.utils

interface MnJSListener {
    fun onSimpleJsCommand(js: String)
}
