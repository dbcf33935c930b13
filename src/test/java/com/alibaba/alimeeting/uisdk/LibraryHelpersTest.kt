/*
 * Checks the small helpers the meeting screens use: round avatar loading and square bitmap
 * cropping, span-keeping string formatting, toasts shown from any thread, guarded fragment
 * showing, and seconds-to-clock conversion. Each test calls a helper directly against the
 * Robolectric application or a bare FragmentActivity. It runs the main looper with idle before
 * reading the result, because several helpers post their work to the main thread.
 */
package com.alibaba.alimeeting.uisdk

import android.graphics.Bitmap
import android.graphics.RectF
import android.graphics.Typeface
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.widget.ImageView
import com.alibaba.alimeeting.uisdk.dialogs.safeShowFragment
import com.alibaba.alimeeting.uisdk.util.BitmapUtil
import com.alibaba.alimeeting.uisdk.util.StringFormatter
import com.alibaba.alimeeting.uisdk.util.showErrorMsg
import com.alibaba.alimeeting.uisdk.util.showToastMsg
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.awt.image.BufferedImage
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class LibraryHelpersTest {

    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun avatarWithoutUrlShowsTheDefaultAndARealImageIsCroppedSquareAndRound() {
        val view = ImageView(app())
        BitmapUtil.loadRoundAvatar(null, view, app())
        // With no url, the default avatar resource is set at once, with no loading.
        assertEquals(R.drawable.ic_meeting_light_default_avatar, shadowOf(view.drawable).createdFromResId)

        val file = folder.newFile("avatar.png")
        // A real 300 by 200 PNG on disk, so the image loader has to decode it, crop it square and
        // round it.
        ImageIO.write(BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", file)
        BitmapUtil.loadRoundAvatar("file://" + file.absolutePath, view, app())
        // The loader decodes off the main thread, so the main looper is pumped every 20 ms until
        // the rounded drawable appears or 10 seconds pass.
        val deadline = System.currentTimeMillis() + 10_000
        while (view.drawable !is RoundedBitmapDisplayer.RoundedDrawable && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // The drawn bitmap rect is private in RoundedDrawable and is read by reflection; equal
        // width and height show that the non-square source was cropped square.
        val shown = RoundedBitmapDisplayer.RoundedDrawable::class.java.getDeclaredField("mBitmapRect")
            .apply { isAccessible = true }.get(view.drawable) as RectF
        assertEquals(199f, shown.width())
        assertEquals(199f, shown.height())
    }

    @Test
    fun centerSquareScaleBitmapScalesAndCropsOnlyLargeBitmaps() {
        // 4000 by 3000 scaled for 200 gives a 200 by 200 centre square. The 150 by 100 bitmap with
        // size 120 comes back as the same object. A null bitmap or a size of 0 gives null.
        val cropped = BitmapUtil.centerSquareScaleBitmap(Bitmap.createBitmap(4000, 3000, Bitmap.Config.ARGB_8888), 200)
        assertEquals(200, cropped.width)
        assertEquals(200, cropped.height)
        val small = Bitmap.createBitmap(150, 100, Bitmap.Config.ARGB_8888)
        assertSame(small, BitmapUtil.centerSquareScaleBitmap(small, 120))
        assertNull(BitmapUtil.centerSquareScaleBitmap(null, 200))
        assertNull(BitmapUtil.centerSquareScaleBitmap(small, 0))
    }

    @Test
    fun stringFormatterHandlesIndexesPercentAndKeepsSpans() {
        // Trace: %2$s takes argument 2, "b"; an explicit index does not advance the ordinary
        // order, so the first %s takes "a"; %<s repeats the previous argument, "a"; the next %s
        // takes "b"; %% prints a single percent sign.
        assertEquals("b a a b%", StringFormatter.format("%2\$s %s %<s %s%%", "a", "b").toString())
        assertEquals("00026", StringFormatter.format("%05d", 26).toString())
        // %n becomes a newline.
        assertEquals("a\nb c", StringFormatter.format("a%nb %s", "c").toString())
        val bold = SpannableString("Bob").apply { setSpan(StyleSpan(Typeface.BOLD), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE) }
        // The bold span on "Bob" must move with the text: "Hi " is 3 characters long, so the span
        // runs from 3 to 6.
        val text = StringFormatter.format("Hi %s!", bold)
        assertEquals("Hi Bob!", text.toString())
        val span = text.getSpans(0, text.length, StyleSpan::class.java).single()
        assertEquals(3, text.getSpanStart(span))
        assertEquals(6, text.getSpanEnd(span))
        // With null as its first argument, formatPluralWithOnePlaceholder returns an empty result
        // rather than failing.
        assertEquals("", StringFormatter.formatPluralWithOnePlaceholder(null, 0, 1))
    }

    @Test
    fun toastsShowOnTheMainThreadFromAnyThread() {
        // Both toasts are requested on a worker thread; they only show after the main looper runs,
        // which proves they were posted to it.
        val worker = Thread {
            showToastMsg(R.string.meeting_mute_all, app())
            showToastMsg("plain text", app())
        }
        worker.start()
        worker.join()
        idle()
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("plain text", ShadowToast.getTextOfLatestToast())
        assertTrue(ShadowToast.showedToast(app().getString(R.string.meeting_mute_all)))

        // showErrorMsg adds the exception's message on a new line, and shows the prefix alone when
        // the exception has no message.
        showErrorMsg("Save failed", RuntimeException("timeout"), app())
        idle()
        assertEquals("Save failed\ntimeout", ShadowToast.getTextOfLatestToast())
        showErrorMsg("Save failed", RuntimeException(), app())
        idle()
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun safeShowFragmentAddsOnceWithTheTagAndNotToAFinishingActivity() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tagged = Fragment()
        safeShowFragment(activity, tagged, "tagged")
        idle()
        // Showing the already added fragment again under another tag adds nothing, so "again" is
        // never found.
        safeShowFragment(activity, tagged, "again")
        val untagged = Fragment()
        // An empty tag, passed from a background thread, falls back to "fragment_" plus the
        // class's simple name, here Fragment.
        Thread { safeShowFragment(activity, untagged, "") }.apply { start(); join() }
        idle()
        assertSame(tagged, activity.supportFragmentManager.findFragmentByTag("tagged"))
        assertNull(activity.supportFragmentManager.findFragmentByTag("again"))
        assertSame(untagged, activity.supportFragmentManager.findFragmentByTag("fragment_Fragment"))

        // Once the activity is finishing, the fragment is never added.
        activity.finish()
        val late = Fragment()
        safeShowFragment(activity, late, "late")
        idle()
        assertTrue(!late.isAdded)
    }

    @Test
    fun secondsConvertToHoursMinutesSecondsWrappingAtADay() {
        // 90061 s is 25 h 1 min 1 s; the conversion wraps at a day, so 86400 s drop off and 3661 s
        // remain, read as 01:01:01.
        assertEquals("01:01:01", convertSecondsToHhMmSs(90061))
        assertEquals("00:00:59", convertSecondsToHhMmSs(59))
    }
}
