/*
 * Shows a themed alert dialog whose title, message, two optional buttons and their listeners are
 * set through chained setters before showing. The values wait in fields until onCreateDialog
 * builds the AlertDialog from them, so every setter has to run before the dialog is created.
 * safeShow passes the fragment to safeShowFragment, and a cancel goes to a separate listener that
 * gets a null view.
 */
package com.alibaba.alimeeting.uisdk.dialogs

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatDialogFragment
import android.view.View
import com.alibaba.alimeeting.uisdk.R

class ConfirmDialogFragment : AppCompatDialogFragment() {

    private var mTitle: CharSequence? = null
    private var mMessage: CharSequence? = null
    private var mLeftBtnText: CharSequence? = null
    private var mRightBtnText: CharSequence? = null
    private var mLeftClickListener: View.OnClickListener? = null
    private var mRightClickListener: View.OnClickListener? = null
    private var mOnCancelListener: View.OnClickListener? = null
    /**
     * Copy of the value passed to setCancelable, false until it is called, used for the
     * outside-touch setting.
     */
    private var mCancelable: Boolean = false

    /**
     * Captured in onCreate, which runs before onCreateDialog, where the builder uses it as its
     * context.
     */
    private var mActivity: Activity? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mActivity = activity
        setStyle(STYLE_NO_FRAME, R.style.AliMeetingLight_Theme)
        // A restored instance has lost its texts and listeners, and its owner asks again when it
        // is recreated, so the restored one goes away instead of showing empty.
        if (savedInstanceState != null) {
            showsDialog = false
            dismissAllowingStateLoss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder = AlertDialog.Builder(mActivity!!, R.style.AliMeetingLight_AlertDialog)
        // A null or empty text leaves that part out; for a button this drops the listener too,
        // e.g. only right text gives a one-button dialog.
        if (!mTitle.isNullOrEmpty()) {
            builder.setTitle(mTitle)
        }
        if (!mMessage.isNullOrEmpty()) {
            builder.setMessage(mMessage)
        }
        if (!mLeftBtnText.isNullOrEmpty()) {
            // Left is the negative button; AlertDialog closes itself after this handler, so the
            // listener cannot keep it open.
            builder.setNegativeButton(mLeftBtnText) { _, _ ->
                if (mLeftClickListener != null) {
                    // The fragment's own dialog supplies the button passed to the listener
                    val button = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE)
                    mLeftClickListener!!.onClick(button)
                }
            }
        }
        if (!mRightBtnText.isNullOrEmpty()) {
            builder.setPositiveButton(mRightBtnText) { _, _ ->
                if (mRightClickListener != null) {
                    val button = (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE)
                    mRightClickListener!!.onClick(button)
                }
            }
        }
        // Outside-touch cancelling follows mCancelable, so setCancelable has to be called before
        // the dialog is built.
        return builder.create().apply { setCanceledOnTouchOutside(mCancelable) }
    }

    fun setTitle(title: CharSequence): ConfirmDialogFragment {
        mTitle = title
        return this
    }

    fun setMessage(text: CharSequence): ConfirmDialogFragment {
        mMessage = text
        return this
    }

    fun setLeftBtnText(text: CharSequence): ConfirmDialogFragment {
        mLeftBtnText = text
        return this
    }

    fun setRightBtnText(text: CharSequence): ConfirmDialogFragment {
        mRightBtnText = text
        return this
    }

    fun setLeftClickListener(leftClickListener: View.OnClickListener): ConfirmDialogFragment {
        mLeftClickListener = leftClickListener
        return this
    }

    fun setRightClickListener(rightClickListener: View.OnClickListener): ConfirmDialogFragment {
        mRightClickListener = rightClickListener
        return this
    }

    fun setOnCancelListener(cancelListener: View.OnClickListener): ConfirmDialogFragment {
        mOnCancelListener = cancelListener
        return this
    }

    /**
     * Runs on a cancel, such as back press, but not when a button closes the dialog.
     */
    override fun onCancel(dialog: DialogInterface?) {
        if (mOnCancelListener != null) {
            mOnCancelListener!!.onClick(null)
        }
    }

    /**
     * The base flag governs back-press cancelling; e.g. setCancelable(true) before showing lets
     * both back and outside taps reach onCancel.
     */
    override fun setCancelable(cancelable: Boolean) {
        super.setCancelable(cancelable)
        mCancelable = cancelable
    }

    fun safeShow(activity: FragmentActivity, tag: String) {
        safeShowFragment(activity, this, tag)
    }
}
