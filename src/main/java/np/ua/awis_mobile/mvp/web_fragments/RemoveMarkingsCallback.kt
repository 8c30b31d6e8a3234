/*
 * On any emitted response, even null, posts RemoveMarkingsRetry with a 1500 ms delay; the response
 * body is never read.
 */
package np.ua.awis_mobile.mvp.web_fragments

import okhttp3.ResponseBody

import retrofit2.Response

import rx.functions.Action1

class RemoveMarkingsCallback(val model: AwisWebViewModel, val ewNumber: String) : Action1<Response<ResponseBody>> {

    override fun call(response: Response<ResponseBody>?) {
        model.handler.postDelayed(RemoveMarkingsRetry(this), 1500)
    }
}
