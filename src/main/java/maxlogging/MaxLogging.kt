package maxlogging

import applovin.adapter.NetworkTags
import com.drabenex.caldedex.core.utils.logging.Category

/** The MAX adapters' log category. */
val Category.Companion.maxAdapter: Category
    get() = Category(NetworkTags.maxTag)
