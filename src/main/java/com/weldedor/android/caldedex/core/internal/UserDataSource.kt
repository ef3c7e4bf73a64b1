package com.weldedor.android.caldedex.core.internal

/** The consent and user properties that plugins receive with their init parameters. */
internal class UserDataSource(
    @JvmField val consentStore: PayloadSource,
    @JvmField val userPropertiesStore: UserPropertiesStore,
)
