/* Stand-in for the meeting SDK (not served): only what the UI library calls. */
package com.aliwork.meeting.api.device;

public class AMSDKMediaDevice {
    private final AMSDKMediaDeviceTransportType transportType;

    public AMSDKMediaDevice(AMSDKMediaDeviceTransportType transportType) {
        this.transportType = transportType;
    }

    public AMSDKMediaDeviceTransportType getTransportType() {
        return transportType;
    }
}
