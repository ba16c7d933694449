/*
 * Gson targets for backend answers. Every reply carries status and message, which ApiCallback
 * checks, and each subclass adds the payload of one call.
 */
package com.zallatro.whicart.server

import com.zallatro.whicart.utils.Chain
import com.zallatro.whicart.utils.Item
import com.zallatro.whicart.utils.Token
import com.zallatro.whicart.utils.User

open class BaseResponseModel(val status: String? = null, val message: String? = null)

class ChainResponseModel(val data: Chain?) : BaseResponseModel()

class ItemsResponseModel(val data: List<Item>?) : BaseResponseModel()

class LoginResponseModel(val token: Token, val user: User) : BaseResponseModel()
