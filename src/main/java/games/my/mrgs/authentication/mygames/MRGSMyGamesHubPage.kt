package games.my.mrgs.authentication.mygames

/**
 * Key names of the params map; "content" selects the page and the others identify an item on it.
 */
private const val J_CONTENT = "content"
private const val J_CODE = "code"
private const val J_NEWS_SLUG = "news_slug"
private const val J_PRODUCT_ID = "product_id"

/**
 * Private constructor: pages come only from the companion presets and factories. customPage copies
 * the caller's map with toMap, so later edits to it do not change the page.
 */
public class MRGSMyGamesHubPage private constructor(internal val params: Map<String, Any>) {

    /**
     * Each preset is one shared instance built from a read-only mapOf map.
     */
    public companion object {
        /** Homepage */
        @JvmStatic
        public val PAGE_HOME: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf(J_CONTENT to "home"))

        /** About the game */
        @JvmStatic
        public val PAGE_ABOUT: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf(J_CONTENT to "about"))

        /** Advent calendar */
        @JvmStatic
        public val PAGE_ADVENT: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf(J_CONTENT to "advent"))

        /** Events */
        @JvmStatic
        public val PAGE_EVENTS: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf(J_CONTENT to "events"))

        /** Gifts */
        @JvmStatic
        public val PAGE_GIFTS: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf(J_CONTENT to "gifts"))

        /** News page */
        @JvmStatic
        public val PAGE_NEWS: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf(J_CONTENT to "news"))

        /** Promo codes */
        @JvmStatic
        public val PAGE_PROMO_CODE: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf(J_CONTENT to "promocode"))

        /** Items list */
        @JvmStatic
        public val PAGE_SHOP: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf(J_CONTENT to "items"))

        /** Top-up list */
        @JvmStatic
        public val PAGE_TOP_UP: MRGSMyGamesHubPage = MRGSMyGamesHubPage(mapOf(J_CONTENT to "top_up"))

        /**
         * Custom MyGames Hub page
         *
         * @param params Key-Value pairs for custom content page
         *
         * @return [MRGSMyGamesHubPage] custom page
         */
        @JvmStatic
        public fun customPage(params: Map<String, Any>): MRGSMyGamesHubPage = MRGSMyGamesHubPage(params.toMap())

        /**
         * Open detail view for specific gift
         *
         * @param productId Gift ID
         *
         * @return [MRGSMyGamesHubPage] gift detail view page
         */
        @JvmStatic
        public fun giftsPage(productId: String): MRGSMyGamesHubPage = MRGSMyGamesHubPage(
            mutableMapOf<String, Any>().apply {
                // Detail pages reuse their list page's content value plus one key. For example,
                // giftsPage("42") gives {content=gifts, product_id=42}.
                put(J_CONTENT, "gifts")
                // product_id is shared by gifts, shop and top-up pages; content alone tells them
                // apart.
                put(J_PRODUCT_ID, productId)
            })

        /**
         * Open detail view for specific news
         *
         * @param newsSlug News slug
         *
         * @return [MRGSMyGamesHubPage] news detail view page
         */
        @JvmStatic
        public fun newsPage(newsSlug: String): MRGSMyGamesHubPage = MRGSMyGamesHubPage(
            mutableMapOf<String, Any>().apply {
                put(J_CONTENT, "news")
                // An empty slug is stored as given; nothing here checks it.
                put(J_NEWS_SLUG, newsSlug)
            })

        /**
         * Open detail view for specific promocode
         *
         * @param code Promocode string
         *
         * @return [MRGSMyGamesHubPage] promocode detail view page
         */
        @JvmStatic
        public fun promoCodePage(code: String): MRGSMyGamesHubPage = MRGSMyGamesHubPage(
            mutableMapOf<String, Any>().apply {
                // Same content value as PAGE_PROMO_CODE, with the code under "code".
                put(J_CONTENT, "promocode")
                put(J_CODE, code)
            })

        /**
         * Open detail view for specific shop item
         *
         * @param productId Product ID
         *
         * @return [MRGSMyGamesHubPage] product detail view page
         */
        @JvmStatic
        public fun shopPage(productId: String): MRGSMyGamesHubPage = MRGSMyGamesHubPage(
            mutableMapOf<String, Any>().apply {
                // "items", not "shop", to match PAGE_SHOP.
                put(J_CONTENT, "items")
                put(J_PRODUCT_ID, productId)
            })

        /**
         * Open detail view for specific top-up item
         *
         * @param productId Product ID
         *
         * @return [MRGSMyGamesHubPage] product detail view page
         */
        @JvmStatic
        public fun topUpPage(productId: String): MRGSMyGamesHubPage = MRGSMyGamesHubPage(
            mutableMapOf<String, Any>().apply {
                // Same content value as PAGE_TOP_UP.
                put(J_CONTENT, "top_up")
                put(J_PRODUCT_ID, productId)
            })
    }
}
