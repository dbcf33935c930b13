package com.alibaba.alimeeting.uisdk

import android.content.Context
import android.content.Intent

import com.alibaba.alimeeting.uisdk.others.WebViewActivity

class RatingActivity : WebViewActivity() {

    companion object {
        private const val EXTRA_URL = "loadUrl"
        private const val EXTRA_TITLE = "title"
        /**
         * The title string is resolved with the caller's context, so it follows that context's
         * resources and locale.
         */
        fun launch(context: Context, ratingUrl: String) {
            val intent = Intent(context, RatingActivity::class.java).apply {
                putExtra(EXTRA_URL, ratingUrl)
                putExtra(EXTRA_TITLE, context.getString(R.string.meeting_rating_title))
            }
            context.startActivity(intent)
        }
    }
}
