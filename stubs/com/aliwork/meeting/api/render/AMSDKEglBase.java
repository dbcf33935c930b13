/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api.render;

/** The shared rendering context of the render views; plain here, as nothing is rendered. */
public class AMSDKEglBase {
}
