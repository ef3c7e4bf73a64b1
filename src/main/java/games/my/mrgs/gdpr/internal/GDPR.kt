package games.my.mrgs.gdpr.internal

/**
 * Localization data is read from this asset file.
 */
private const val ASSETS_FILE_LOCALIZATION = "mrgsgdpr_langs.json"
