package games.my.mrgs.authentication.crm

/**
 * The networks a player can subscribe to; type is the name the CRM server uses.
 */
enum class MRGSCRMNetwork(val type: String) {
    TELEGRAM("telegram"),
    MY_GAMES_EMAIL("mygames_email"),
}
