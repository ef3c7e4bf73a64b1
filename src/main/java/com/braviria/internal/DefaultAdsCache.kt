/*
 * An AdViewModel with no members of its own; all four constructor values pass straight through.
 */
package com.braviria.internal

import android.app.Application
import java.io.File

internal class DefaultAdsCache(
    application: Application,
    bidId: BidId,
    defaultAdsDir: File,
    useCase: FileStore
) : AdViewModel(application, bidId, defaultAdsDir, useCase)
