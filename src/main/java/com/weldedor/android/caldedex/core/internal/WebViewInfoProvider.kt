package com.weldedor.android.caldedex.core.internal

import android.app.Application
import android.os.Build
import android.webkit.WebView

/** Reports the package and version of the system WebView; nothing below API 26 or when none is found. */
class WebViewInfoProvider : DeviceInfoSource {

    override fun initialize(application: Application) {
    }

    override fun collect(level: InfoLevel): Map<String, *> {
        val webView = try {
            if (Build.VERSION.SDK_INT >= 26) WebView.getCurrentWebViewPackage() else null
        } catch (e: Exception) {
            null
        } ?: return emptyMap<String, String>()
        return mapOf(
            DeviceInfoKey.WEB_VIEW_PACKAGE_NAME.toString() to webView.packageName,
            DeviceInfoKey.WEB_VIEW_PACKAGE_VERSION.toString() to webView.versionName,
        )
    }

    override fun close() {
    }
}

typealias AdditionalInfoSource = WebViewInfoProvider
