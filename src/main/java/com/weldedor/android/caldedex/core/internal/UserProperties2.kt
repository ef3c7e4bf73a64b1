package com.weldedor.android.caldedex.core.internal

import com.drabenex.android.caldedex.unityproxy.dto.UserPropertiesDto

/** The user properties as the events and the waterfall request send them, under "user_properties" as the init request does. */
internal typealias UserProperties2 = UserPropertiesDto
