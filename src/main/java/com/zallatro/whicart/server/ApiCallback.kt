/*
 * Adapts RxJava's Observer to two callbacks. Each response is routed by its status in onNext, and
 * stream failures are mapped to a fixed message.
 */
package com.zallatro.whicart.server

import com.zallatro.whicart.utils.Const
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import retrofit2.HttpException

/**
 * Hands an answer with status ok to success, and any other answer or failure to error with a
 * message to show.
 */
abstract class ApiCallback : Observer<BaseResponseModel> {

    abstract fun success(baseResponse: BaseResponseModel)

    abstract fun error(message: String)

    override fun onSubscribe(d: Disposable) {}

    override fun onNext(t: BaseResponseModel) {
        when (t.status) {
            // A null or unknown status also counts as an error, and a missing message falls back
            // to API_ERROR.
            Const.Api.STATUS_OK -> success(t)
            else -> error(t.message ?: Const.Msg.API_ERROR)
        }
    }

    override fun onError(e: Throwable) {
        // An HTTP error status means the server answered, anything else that it was not reached.
        error(if (e is HttpException) Const.Msg.API_ERROR else Const.Msg.CONN_ERROR)
    }

    override fun onComplete() {}
}
