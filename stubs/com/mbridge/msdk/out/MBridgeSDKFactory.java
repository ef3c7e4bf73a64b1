// Stand-in for Mintegral's ad SDK (MBridge), which is not served here: only the SDK factory the
// services SDK's CCPA module calls.
package com.mbridge.msdk.out;

public final class MBridgeSDKFactory {
    private static final MBridgeSDK SDK = new MBridgeSDK();

    private MBridgeSDKFactory() {
    }

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }
}
