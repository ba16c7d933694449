package com.zallatro.whicart.views.activities

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import com.zallatro.whicart.BuildConfig
import com.zallatro.whicart.R

/**
 * Shown when the chain no longer supports this version. Its one way on is the store page.
 */
class ForceUpdateActivity : BaseActivity(false) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_force_update)
        findViewById<Button>(R.id.btUpdate).setOnClickListener {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)))
        }
    }
}
