package com.braviria.internal

/** The ad formats, by the code the ad server knows them by. Its Java callers also name it AdType2. */
enum class AdType(val code: Int) { INTERSTITIAL(1), REWARDED(2), BANNER(3) }
