/*
 * Posted by SearchEwCallback; calls model.searchEw again with no arguments.
 */
package np.ua.awis_mobile.mvp.web_fragments

class SearchEwRetry(private val callback: SearchEwCallback) : Runnable {
    override fun run() {
        callback.model.searchEw()
    }

}
