/*
 * Robolectric tests of the in-app web page screen and of the rating screen that opens it. Each
 * test builds the activity from an intent with extras. It then checks what the WebView loaded,
 * whether the toolbar shows, whether the screen finishes, and how a file chooser result gets back
 * to the page. The shadow registered through @Config replaces FileChooserParams.parseResult for
 * every test in the class. The helpers open and page build and set up the activity, and web finds
 * its WebView by id.
 */
package com.alibaba.alimeeting.uisdk

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.alibaba.alimeeting.uisdk.others.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.fakes.RoboMenuItem

/** The device's WebView answers FileChooserParams.parseResult; Robolectric has no WebView provider for it. */
@Implements(WebChromeClient.FileChooserParams::class)
class DeviceFileChooserParams {
    companion object {
        @JvmStatic
        @Implementation
        fun parseResult(resultCode: Int, data: Intent?): Array<Uri>? =
            if (resultCode == Activity.RESULT_OK) data?.data?.let { arrayOf(it) } else null
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceFileChooserParams::class])
class WebPageTest {

    /**
     * setup() runs create, start and resume, so whatever onCreate decided (finish, load, toolbar)
     * is visible when this returns.
     */
    private fun open(intent: Intent): WebViewActivity =
        Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()

    private fun page(url: String?, vararg extras: Pair<String, Any>): WebViewActivity {
        val intent = Intent(app(), WebViewActivity::class.java).putExtra(WebViewActivity.EXTRA_URL, url)
        // Only Boolean and String extras are handled. Any other value type fails the String cast.
        extras.forEach { (key, value) -> if (value is Boolean) intent.putExtra(key, value) else intent.putExtra(key, value as String) }
        return open(intent)
    }

    private val WebViewActivity.web: WebView get() = findViewById(R.id.webView)

    @Test
    fun ratingOpensTheWebPageWithTheRatingTitleAndUrl() {
        // A bare Activity is enough as the launching context. Its started intent is only recorded,
        // so the test reads it back and builds the screen from it.
        RatingActivity.launch(Robolectric.buildActivity(Activity::class.java).setup().get(), "https://rate.example/meeting")
        val intent = shadowOf(app()).nextStartedActivity
        assertEquals(RatingActivity::class.java.name, intent.component!!.className)
        val page = Robolectric.buildActivity(RatingActivity::class.java, intent).setup().get()
        assertEquals(page.getString(R.string.meeting_rating_title), page.supportActionBar!!.title)
        // lastLoadedUrl records loadUrl calls, so this shows the rating link was loaded as given.
        assertEquals("https://rate.example/meeting", shadowOf(page.web).lastLoadedUrl)
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.toolbar).visibility)
    }

    @Test
    fun postBodyPostsInsteadOfGetAndToolbarCanBeHidden() {
        val posted = page("https://form.example", WebViewActivity.EXTRA_POST_BODY to "a=1", WebViewActivity.EXTRA_SHOW_TOOLBAR to false)
        // A null lastLoadedUrl shows that loadUrl was never called, while the screen stays open.
        assertNull(shadowOf(posted.web).lastLoadedUrl)
        assertFalse(posted.isFinishing)
        assertEquals(View.GONE, posted.findViewById<View>(R.id.toolbar).visibility)
        // The shadow line under the toolbar is hidden together with the toolbar.
        assertEquals(View.GONE, posted.findViewById<View>(R.id.shadow_line).visibility)
    }

    @Test
    fun noUrlClosesAtOnce() {
        // A missing URL and an empty URL both finish the screen during setup.
        assertTrue(page(null).isFinishing)
        assertTrue(page("").isFinishing)
    }

    @Test
    fun upGoesBackThroughHistoryThenCloses() {
        val page = page("https://one.example", WebViewActivity.EXTRA_TITLE to "Help")
        // Two history entries make canGoBack true, so the first Up press goes back one page
        // instead of closing.
        shadowOf(page.web).pushEntryToHistory("https://one.example")
        shadowOf(page.web).pushEntryToHistory("https://two.example")
        // android.R.id.home is the id the action bar's Up button reports.
        page.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertEquals(1, shadowOf(page.web).goBackInvocations)
        assertFalse(page.isFinishing)
        // After that goBack only one entry is left, so canGoBack is false and this Up press closes
        // the screen.
        page.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(page.isFinishing)
    }

    @Test
    fun fileChooserResultReachesThePage() {
        val page = page("https://upload.example")
        var received: Array<Uri>? = null
        var answered = false
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle(): CharSequence? = null
            override fun getFilenameHint(): String? = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        val callback = ValueCallback<Array<Uri>> { answered = true; received = it }
        // Returning true means the chrome client takes the request and must call the callback
        // later.
        assertTrue(shadowOf(page.web).webChromeClient.onShowFileChooser(page.web, callback, params))
        // The chooser should be started for a result with the intent from the params'
        // createIntent, here ACTION_GET_CONTENT.
        val chooser = shadowOf(page).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.action)
        // receiveResult delivers onActivityResult for that intent's request code. The shadowed
        // parseResult then turns the returned data into the array the callback receives.
        shadowOf(page).receiveResult(chooser.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://files/1")))
        assertTrue(answered)
        assertEquals(listOf(Uri.parse("content://files/1")), received!!.toList())
    }
}
