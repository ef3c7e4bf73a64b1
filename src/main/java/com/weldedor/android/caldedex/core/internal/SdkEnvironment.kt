package com.weldedor.android.caldedex.core.internal

import android.os.Build
import android.os.Process

/**
 * The process the SDK runs in.
 */
internal class SdkEnvironment {
    /** Whether the SDK runs in Android's SDK sandbox (the SDK Runtime, Android 13 and later). */
    fun isSandboxed(): Boolean =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && Process.isSdkSandbox()
}
