/*
 * Contract for a pluggable module: three identity strings and an init hook that receives the Core.
 */
package com.braviria.internal.modules

import com.braviria.InternalAPI

@InternalAPI
public interface AptModule {
    public val name: String

    public val versionCode: String

    public val versionName: String

    public fun init(core: Core)
}
