package com.weldedor.android.caldedex.core.internal

import android.app.Application
import android.os.Build

/** The name of the app's current process, the id of the native crash reports. */
internal class ProcessNameProvider(private val application: Application) {
    fun processName(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else application.packageName
}
