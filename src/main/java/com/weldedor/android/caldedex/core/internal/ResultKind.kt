package com.weldedor.android.caldedex.core.internal

/** How an ad left a format's cache of the ad repository: taken for a show, expired, or dropped as failed. */
enum class ResultKind { Fill, Expired, Failed }
