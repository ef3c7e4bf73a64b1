package com.braviria.internal

/** The kinds of device id that the SDK reads, by the id the registry keys them with. */
enum class IdType(val id: Int) { GAID(1), ASID(2), OAID(3), ODID(4), AFID(5), MRGS_DEVICE_ID(6) }

/** The install's advertising id from the device settings (Settings.Secure advertising_id), logged as AFID. */
typealias AppsFlyerIdProvider = AdvertisingIdProvider

typealias OdidInfo = com.braviria.internal.identifier.IdProvider.IdInfo
