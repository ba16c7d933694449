/*
 * Request data whose phone-only constructor derives email and name from the phone.
 */
package com.zallatro.whicart.server

data class OtpReqModel(
    var email: String,
    var phone: String,
    var first_name: String
) {
    constructor(phone: String) : this("$phone@storefront.example", phone, phone)
}
