/*
 * A two-step OTP login. The first button press sends the phone number, and once the server accepts
 * it the same button submits the code. A verified answer is saved through UserController, which
 * then notifies its listeners before the dialog closes.
 */
package com.zallatro.whicart.views.dialogs

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.zallatro.whicart.R
import com.zallatro.whicart.controllers.UserController
import com.zallatro.whicart.server.ApiCallback
import com.zallatro.whicart.server.ApiService
import com.zallatro.whicart.server.BaseResponseModel
import com.zallatro.whicart.server.LoginResponseModel
import com.zallatro.whicart.server.OtpReqModel
import com.zallatro.whicart.views.activities.BaseActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Logs in with the phone number and the OTP sent to it. On success the follower, if any, is shown.
 */
class LoginDialog(
    private val mActivity: BaseActivity,
    private val mController: UserController,
    private val mFollower: Dialog?
) : Dialog(mActivity) {

    /**
     * Set only after the OTP request succeeds, so a failed request leaves the button requesting
     * again.
     */
    private var mOtpSent = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_login)
        // One button: it requests the OTP, then verifies it.
        findViewById<Button>(R.id.btLogin).setOnClickListener { if (mOtpSent) verifyOtp() else requestOtp() }
    }

    /**
     * Trimmed, so a phone of only spaces counts as empty.
     */
    private fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()

    private fun requestOtp() {
        if (text(R.id.etPhone).isEmpty()) {
            findViewById<EditText>(R.id.etPhone).error = "Enter your phone number"
            return
        }
        // Null after a toast when offline; the dialog then stays as it is.
        val service = ApiService.get(mActivity) ?: return
        send(service.requestOtp(OtpReqModel(text(R.id.etPhone)))) {
            mOtpSent = true
            findViewById<EditText>(R.id.etOtp).visibility = View.VISIBLE
            findViewById<Button>(R.id.btLogin).setText(R.string.verify)
        }
    }

    private fun verifyOtp() {
        // The code field is not checked here. An empty or wrong code goes to the server, whose
        // message is shown, and the dialog stays open for another try.
        val service = ApiService.get(mActivity) ?: return
        send(service.verifyOtp(text(R.id.etPhone), text(R.id.etOtp))) {
            val response = it as LoginResponseModel
            // Token and user are cached before notifying, so listeners already see the new
            // session.
            mController.saveTokenInfoToCache(response.token)
            mController.saveUserInfoToCache(response.user)
            mController.notifyAllListeners()
            // Dismissed before the follower shows, so only one dialog is on screen.
            dismiss()
            mFollower?.show()
        }
    }

    /** An error answer is shown as a toast. */
    private fun send(request: Observable<out BaseResponseModel>, success: (BaseResponseModel) -> Unit) {
        // The request runs on the io scheduler, and its answer is handled on the main thread,
        // where views and toasts may be touched.
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : ApiCallback() {
                override fun success(baseResponse: BaseResponseModel) = success(baseResponse)

                override fun error(message: String) {
                    Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show()
                }
            })
    }
}
