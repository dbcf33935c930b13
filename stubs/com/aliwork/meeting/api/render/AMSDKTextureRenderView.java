/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api.render;

import android.content.Context;
import android.view.View;

/** A plain view in place of the video surface: nothing is rendered, so its settings do nothing. */
public class AMSDKTextureRenderView extends View {

    public AMSDKTextureRenderView(Context context) {
        super(context);
    }

    public void init(AMSDKEglBase eglBase) {
    }

    public void setMirror(boolean mirror) {
    }

    public void setScalingType(AMSDKScalingType matchOrientation, AMSDKScalingType mismatchOrientation) {
    }

    public void release() {
    }
}
