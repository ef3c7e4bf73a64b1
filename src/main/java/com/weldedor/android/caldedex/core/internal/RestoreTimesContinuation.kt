package com.weldedor.android.caldedex.core.internal
