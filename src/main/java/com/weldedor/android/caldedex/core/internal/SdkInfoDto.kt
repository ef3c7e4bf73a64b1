/*
 * Gson-serialised report of the client version, which may be null, and the adapter versions;
 * sdk_version is fixed in the class body.
 */
package com.weldedor.android.caldedex.core.internal

import com.google.gson.annotations.SerializedName

internal class SdkInfoDto(
    @SerializedName("client_version")
    private val clientVersion: String?,
    @SerializedName("adapter_versions")
    private val adapterVersions: Map<String, String>
  ) {
      @SerializedName("sdk_version")
      private val sdkVersion = "1.171.0"
}
