/*
 * Opens the rating page as a web view screen, passing the rating URL and a localized title through
 * WebViewActivity's extras.
 */
package com.alibaba.alimeeting.uisdk

import android.content.Context
import android.content.Intent

import com.alibaba.alimeeting.uisdk.others.WebViewActivity

class RatingActivity : WebViewActivity() {

    companion object {
        fun launch(context: Context, ratingUrl: String) {
            val intent = Intent(context, RatingActivity::class.java).apply {
                putExtra(WebViewActivity.EXTRA_URL, ratingUrl)
                putExtra(WebViewActivity.EXTRA_TITLE, context.getString(R.string.meeting_rating_title))
            }
            // A non-activity context may need extra intent flags before it can start this
            // activity.
            context.startActivity(intent)
        }
    }
}
