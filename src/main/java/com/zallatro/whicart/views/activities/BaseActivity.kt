/*
 * Common base of the screens, extending AppCompatActivity and holding one Boolean that each
 * subclass sets.
 */
package com.zallatro.whicart.views.activities

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity(private val mFlag: Boolean) : AppCompatActivity()
