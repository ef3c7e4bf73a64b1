package com.weldedor.android.caldedex.core.internal;

import com.drabenex.caldedex.core.utils.CaldeDexToggles;

import java.util.Locale;

public final class SdkImpressionToggleChecker {
   /**
    * True if the all-networks or per-SDK enable toggle is on, but the per-SDK disable toggle
    * always wins. The SDK name is lowercased with the English locale, so "Foo" checks
    * "caldedex_foo_sdk_banner_impression_enabled".
    */
   public static final boolean isImpressionEnabled(CaldeDexToggles toggles, String sdkName, String adType) {
      Locale locale = Locale.ENGLISH;
      String lowerSdkName = sdkName.toLowerCase(locale);
      boolean allNetworksEnabled = toggles.isEnabled$com_weldedor_android_caldedex_core("caldedex_all_networks_sdk_" + adType
              + "_impression_enabled");
      boolean networkEnabled = toggles.isEnabled$com_weldedor_android_caldedex_core("caldedex_" + lowerSdkName + "_sdk_" + adType
              + "_impression_enabled");
      boolean networkDisabled = toggles.isEnabled$com_weldedor_android_caldedex_core("caldedex_" + lowerSdkName + "_sdk_" + adType
              + "_impression_disabled");
      return (allNetworksEnabled || networkEnabled) && !networkDisabled;
   }
}
