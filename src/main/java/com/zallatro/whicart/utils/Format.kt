/*
 * Text formatting for prices and quantities shown in the views.
 */
package com.zallatro.whicart.utils

import android.content.Context
import com.zallatro.whicart.R

// The rupee sign and two decimals: ₹100.00.
fun amountFormat(amount: Float, context: Context): String {
    return context.getString(R.string.amount_format, amount)
}

// Whole numbers without ".0": 2.0 gives "2", 1.5 gives "1.5".
fun qtyFormat(qty: Float): String {
    // A negative whole number also passes: -1.0 % 1 is -0.0, which equals 0f, giving "-1".
    return if (qty % 1 == 0f) qty.toInt().toString() else qty.toString()
}
