/*
 * Implements the MRGSGDPR entry points: setup, deciding whether an agreement must be shown,
 * showing the agreement dialog and recording acceptance. Acceptance and compliance state live in
 * ComplianceCenter. This class keeps the project id, the EU-only flag, the localization language,
 * a listener and default show params that the setters change. Paths that read projectId with !!
 * need setup, or a call that stores an app id, to run first. A show runs on the UI thread: an
 * optional COPPA flow, then checkCompliance, then shouldShowInternal picks a reason, a file and
 * options are built, MRGSGDPRDialog is shown, and its result notifies both the listener and the
 * per-call callback.
 */
package games.my.mrgs.gdpr.internal

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.annotation.RestrictTo
import androidx.annotation.VisibleForTesting
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGService
import games.my.mrgs.ccpa.MRGSCCPA
import games.my.mrgs.ccpa.internal.CCPA
import games.my.mrgs.coppa.MRGSCOPPA
import games.my.mrgs.coppa.internal.CoppaIml
import games.my.mrgs.gdpr.MRGSGDPR
import games.my.mrgs.gdpr.MRGSGDPRAcceptedAgreement
import games.my.mrgs.gdpr.MRGSGDPRAgreement
import games.my.mrgs.gdpr.MRGSGDPRLocalization
import games.my.mrgs.gdpr.MRGSGDPRShowParams
import games.my.mrgs.gdpr.MRGSGDPRShowReason
import games.my.mrgs.gdpr.MRGSGDRPShowResult
import games.my.mrgs.gdpr.internal.statistics.GDPREventManager
import games.my.mrgs.gdpr.internal.ui.MRGSGDPRDialog
import games.my.mrgs.gdpr.internal.ui.web.MRGSWebViewActivity
import games.my.mrgs.internal.MRGServiceImpl
import games.my.mrgs.utils.MRGSStreamUtils
import games.my.mrgs.utils.MRGSThreadUtil
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray

private const val ASSETS_FILE_LOCALIZATION = "mrgsgdpr_langs.json"

/**
 * Every collaborator has a default, and the default ComplianceCenter is built with the same
 * eventManager instance used here.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class GDPR @VisibleForTesting constructor(
    private val defaultShowParams: MRGSGDPRShowParams = MRGSGDPRShowParams(),
    private val eventManager: GDPREventManager = GDPREventManager(),
    private val complianceCenter: ComplianceCenter = ComplianceCenter(VersionHandler(), eventManager)
) : MRGSGDPR() {
    /**
     * A global listener notified alongside any per-call callback. When it is null, only callbacks
     * hear results.
     */
    private var onShowListener: OnShowListener? = null
    /**
     * Set once setPublisherUpdateFile is called. showAgreementAtActivityInternal then keeps the
     * configured publisher file instead of reusing the agreement file name.
     */
    private var wasPublisherUpdateFileCalled = false
    /**
     * Written by setup, setUserHasAcceptedAgreement and showAgreementAtActivityInternal. The
     * accept and show paths read it with !!, so reaching them before any of these writers throws.
     */
    private var projectId: String? = null
    /**
     * Defaults to true. Unless onlyEU(false) is called, a never-accepted user whose info shows
     * neither GDPR nor PIPA gets NONE.
     */
    private var isEUOnly = true
    /**
     * Falls back to "en" whenever set to null or empty.
     */
    private var localizationLanguage = "en"
    /**
     * Becomes true only at the end of setup, after its work. checkInitialization reads it to guard
     * the accept and show calls.
     */
    private val isInitialized = AtomicBoolean(false)

    private fun checkInitialization() {
        if (!isInitialized.get()) {
            throw IllegalStateException("Setup must be called before call this method")
        }
    }

    /**
     * Decides the show reason from the info that checkCompliance delivers, fresh or cached. A user
     * who has accepted before gets PUBLISHER_UPDATE, else VERSION_UPDATE, else NONE, and null info
     * there gives NONE. A user who never accepted gets INITIAL when euOnly is false. With euOnly
     * true, they get INITIAL unless the info is known and flags neither GDPR nor PIPA. Example:
     * euOnly true, no network and no cache means info is null, so the result is INITIAL.
     */
    private fun shouldShowInternal(
        context: Context, projectId: String, euOnly: Boolean,
        consumer: BiConsumer<MRGSGDPRShowReason?, MRGSGDPRAgreement?>
    ) {
        checkCompliance(context, projectId) { complianceInfo: ComplianceInfo? ->
            if (complianceCenter.hasAgreementAcceptedAtLeastOnce(context)) {
                Log.d(TAG, "#shouldShowInternal user has accepted agreement.")
                // Without info no update can be judged, so a past acceptance is treated as
                // current.
                if (complianceInfo == null) {
                    consumer.accept(MRGSGDPRShowReason.NONE, null)
                    Log.d(TAG, "#shouldShowInternal return: NONE")
                    return@checkCompliance
                }

                val agreement: MRGSGDPRAgreement = Agreement(complianceInfo)
                // A pending publisher change wins over a pending version change when both apply.
                if (complianceCenter.hasNewPublisher(context)) {
                    Log.d(TAG, "#shouldShowInternal return: PUBLISHER_UPDATE, agreement: $agreement")
                    consumer.accept(MRGSGDPRShowReason.PUBLISHER_UPDATE, agreement)
                } else if (complianceCenter.hasNewAgreementVersion(context)) {
                    consumer.accept(MRGSGDPRShowReason.VERSION_UPDATE, agreement)
                    Log.d(TAG, "#shouldShowInternal return: VERSION_UPDATE, agreement: $agreement")
                } else {
                    consumer.accept(MRGSGDPRShowReason.NONE, null)
                    Log.d(TAG, "#shouldShowInternal return: NONE")
                }
            } else {
                Log.d(TAG, "#shouldShowInternal user has never accepted agreements.")
                // The agreement is read from complianceCenter and passed along with every
                // first-time reason, NONE included.
                val initialAgreement: MRGSGDPRAgreement? = complianceCenter.getAgreement(context)
                if (!euOnly) {
                    Log.d(TAG, "#shouldShowInternal with ignore EU return: INITIAL, agreement: $initialAgreement")
                    consumer.accept(MRGSGDPRShowReason.INITIAL, initialAgreement)
                } else if ((complianceInfo != null) && !complianceInfo.isUnderGDPR && !complianceInfo.isUnderPIPA) {
                    Log.d(TAG, "#shouldShowInternal return: NONE, agreement: $initialAgreement")
                    consumer.accept(MRGSGDPRShowReason.NONE, initialAgreement)
                } else {
                    Log.d(TAG, "#shouldShowInternal under GDPR return: INITIAL, agreement: $initialAgreement")
                    consumer.accept(MRGSGDPRShowReason.INITIAL, initialAgreement)
                }
            }
        }
    }

    /**
     * Both overloads just forward to complianceCenter and return null when it has no info.
     */
    fun getLatestComplianceInfo(activity: Activity): ComplianceInfo? = complianceCenter.getLatestComplianceInfo(activity)

    internal fun getLatestComplianceInfo(context: Context): ComplianceInfo? = complianceCenter.getLatestComplianceInfo(context)

    fun getAgreement(context: Context): MRGSGDPRAgreement = complianceCenter.getAgreement(context)

    /**
     * Arguments are validated even on repeat calls. After that, a repeat call returns early, so
     * the first project id and secret stay in effect.
     */
    override fun setup(context: Context, projectId: String, projectSecret: String) {
        require(projectId.isNotEmpty()) { "ProjectId cannot be null or empty" }
        require(projectSecret.isNotEmpty()) { "ProjectSecret cannot be null or empty" }
        if (isInitialized.get()) {
            return
        }
        this.projectId = projectId
        MRGServiceImpl.setAppContext(context)
        MRGSCCPA.getInstance(context)
        // COPPA is set up with the same project id and secret, and the CCPA instance is created
        // for this context.
        MRGSCOPPA.getInstance().setUp(projectId, projectSecret)
        // Starts a compliance update for the project, and only then is the module marked
        // initialized.
        complianceCenter.update(context, projectId)
        isInitialized.set(true)
    }

    /**
     * Asks eventManager to resend events not yet sent. It does not check initialization.
     */
    fun onAppStart() {
        eventManager.resendUnsentEvents()
    }

    override fun onlyEU(isEUOnly: Boolean) {
        this.isEUOnly = isEUOnly
    }

    /**
     * A boolean form of the check that reports true for any reason other than NONE. It uses appId
     * and its own isEUOnly argument rather than the stored fields. When status is null, no check
     * runs at all.
     */
    override fun shouldShowGDPR(
        activity: Activity, appId: String,
        isEUOnly: Boolean, status: MRGSGDPRAsyncStatus?
    ) {
        MRGServiceImpl.setAppContext(activity)
        MRGSCCPA.getInstance(activity)
        if (status != null) {
            shouldShowInternal(
                activity, appId,
                isEUOnly
            ) { showReason: MRGSGDPRShowReason?, agreement: MRGSGDPRAgreement? ->
                Log.d(TAG, "#shouldShowGDPR: reason - $showReason, agreement - $agreement")
                status.onAsyncStatus(showReason != MRGSGDPRShowReason.NONE)
            }
        }
    }

    /**
     * Reports true when info is missing or flagged GDPR, so having no data counts as under GDPR.
     * The PIPA flag is not considered. With a null activity or an empty project id, status is
     * never called.
     */
    override fun checkIfUserGetsUnderGDPR(
        activity: Activity?, projectId: String?,
        status: MRGSGDPRAsyncStatus?
    ) {
        MRGServiceImpl.setAppContext(activity)
        if (activity == null || projectId == null || projectId.isEmpty()) {
            Log.d(TAG, "#checkIfUserGetsUnderGDPR " + "failed, cause: activity - " + activity + ", project - " + projectId)
            return
        }
        MRGSCCPA.getInstance(activity)
        status?.let {
            checkCompliance(activity, projectId) { info: ComplianceInfo? ->
                Log.d(TAG, "#checkIfUserGetsUnderGDPR result: $info")
                status.onAsyncStatus(info == null || info.isUnderGDPR)
            }
        }
    }

    /**
     * checkInitialization guarantees setup ran, and setup stored a non-null projectId.
     */
    override fun onAgreementAccepted(context: Context, withAdvertising: Boolean) {
        checkInitialization()
        complianceCenter.acceptCurrentAgreement(context, projectId!!, withAdvertising)
    }

    override fun setUserHasAcceptedAgreement(
        context: Context, hasUserAccepted: Boolean,
        withAdvertising: Boolean, appId: String
    ) {
        // The app id is stored as the project id before the early return, so later show and accept
        // calls use it.
        this.projectId = appId
        if (!withAdvertising) {
            return
        }

        complianceCenter.acceptCurrentAgreement(context, appId, hasUserAccepted)
    }

    override fun openLinkInWebView(context: Context, title: String?, url: String) {
        MRGSWebViewActivity.start(context, title, url)
    }

    /**
     * Reads a JSON array from the assets file and builds one localization per entry. An entry that
     * fails to parse is logged and skipped. A missing, empty or unparsable file is logged, and
     * whatever was added so far is returned. That list is empty when the failure comes before the
     * loop.
     */
    override fun getLocalizations(context: Context): List<MRGSGDPRLocalization> {
        val localizations: MutableList<MRGSGDPRLocalization> = ArrayList()
        try {
            val assetManager = context.assets
            val inputStream = assetManager.open(LOCALIZATION_JSON_FILE)
            val json = inputStream.use { MRGSStreamUtils.streamToString(it) }
            if (json.isNullOrEmpty()) {
                throw IllegalStateException("Localization json is empty.")
            }
            val jsonArray = JSONArray(json)
            for (i in 0 until jsonArray.length()) {
                try {
                    localizations.add(MRGSGDPRLocalization(jsonArray.getJSONObject(i)))
                } catch (e: Exception) {
                    Log.e(TAG, "Couldn't parse localization, cause: " + e.message, e)
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Couldn't open localizations: $LOCALIZATION_JSON_FILE", e)
        }
        return localizations
    }

    /**
     * Entries with an empty language are dropped from the list.
     */
    override fun getSupportedLocalizations(context: Context): List<String> = getLocalizations(context).map { it.language }.filter { it.isNotEmpty() }

    override fun getAcceptedAgreement(context: Context): MRGSGDPRAcceptedAgreement? = complianceCenter.getAcceptedAgreement(context)

    fun hasAgreementAcceptedAtLeastOnce(context: Context): Boolean = complianceCenter.hasAgreementAcceptedAtLeastOnce(context)

    override fun getAgreementTime(context: Context): Int = complianceCenter.getAgreementTime(context).toInt()

    override fun getAgreedVersion(context: Context): Int = complianceCenter.getAgreedVersion(context)

    override fun getCurrentCCPAUserPreference(activity: Activity): Int = MRGSCCPA.getInstance(activity).ccpaUserPreference

    override fun setUserChangedCCPAPreferences(activity: Activity, ccpaUserPreference: Int) {
        MRGSCCPA.getInstance(activity).ccpaUserPreference = ccpaUserPreference
    }

    /**
     * A null activity is reported only to the listener, since this call has no callback. An empty
     * file path is passed on to the common path.
     */
    override fun showDefaultAgreementAtActivity(activity: Activity?, appId: String) {
        if (activity == null) {
            Log.e(TAG, "showDefaultAgreementAtActivity failed, cause: Activity cannot be null")
            onShowListener?.onAgreementError(MRGSError(-1, "Activity cannot be null"))
            return
        }
        MRGServiceImpl.setAppContext(activity)
        showAgreementAtActivity(activity, appId, "")
    }

    /**
     * Unlike showAgreement, this does not check initialization, because the inner call stores
     * appId as the project id. With the automatic COPPA flow enabled, the agreement opens only
     * after COPPA succeeds. A COPPA error goes to the listener, and no agreement is shown.
     */
    override fun showAgreementAtActivity(activity: Activity, appId: String, filePath: String) {
        MRGServiceImpl.setAppContext(activity)
        MRGSThreadUtil.runOnUiThread {
            if (defaultShowParams.isAutomaticCOPPAFlowEnabled) {
                MRGSCOPPA.getInstance().showCoppaFlowIfNeed(activity) { result, error ->
                    if (error == null) {
                        Log.d(TAG, "Received COPPA result - $result")
                        showAgreementAtActivityInternal(activity, appId, filePath)
                    } else {
                        Log.d(TAG, "Received COPPA error - $error")
                        onShowListener?.onAgreementError(error)
                    }
                }
                return@runOnUiThread
            }
            showAgreementAtActivityInternal(activity, appId, filePath)
        }
    }

    /**
     * Stores the project id first, since the show stages read it with !!. The given file name
     * fills the initial, update and, unless configured, publisher slots of a copy made from
     * defaultShowParams, and localization comes from the assets.
     */
    private fun showAgreementAtActivityInternal(activity: Activity?, projectId: String, agreementFileName: String) {
        this.projectId = projectId
        if (activity == null) {
            Log.e(TAG, "showDefaultAgreementAtActivity failed, cause: Activity cannot be null")
            onShowListener?.onAgreementError(MRGSError(-1, "Activity cannot be null"))
            return
        }
        MRGSCCPA.getInstance(activity)

        // When two entries share a language, the later one replaces the earlier.
        val allLocalizations: MutableMap<String, MRGSGDPRLocalization> = HashMap()
        for (localization in getLocalizations(activity))
            allLocalizations[localization.language] = localization
        // Falls back to "en", then to null if neither exists. Example: language "de" is absent and
        // "en" is present, so "en" is used.
        var localization = allLocalizations[localizationLanguage]
        if (localization == null) {
            localization = allLocalizations["en"]
        }

        // Need to modify previous settings structure
        val previousSettings = defaultShowParams.copy()

        // Set agreement files
        previousSettings.setInitialAgreementFile(agreementFileName)
        previousSettings.setUpdateAgreementFile(agreementFileName)
        // Once setPublisherUpdateFile has been called, its value is kept here even if that value
        // was null.
        previousSettings.setPublisherUpdateFile(if (wasPublisherUpdateFileCalled) defaultShowParams.getPublisherUpdateFile() else agreementFileName)

        // Set localization
        previousSettings.setLocalization(localization)

        showAgreementInternal(activity, previousSettings)
    }

    override fun showAgreement(activity: Activity) {
        showAgreement(activity, null, null)
    }

    override fun showAgreement(activity: Activity, consumer: BiConsumer<MRGSGDRPShowResult?, MRGSError?>?) {
        showAgreement(activity, null, consumer)
    }

    override fun showAgreement(activity: Activity, showParams: MRGSGDPRShowParams?) {
        showAgreement(activity, showParams, null)
    }

    /**
     * Requires setup. On the UI thread it uses the given settings, or defaultShowParams when null.
     * If those settings enable the automatic COPPA flow, the agreement path runs only after COPPA
     * succeeds. A COPPA error is sent to both the listener and the consumer.
     */
    override fun showAgreement(activity: Activity, settings: MRGSGDPRShowParams?, consumer: BiConsumer<MRGSGDRPShowResult?, MRGSError?>?) {
        checkInitialization()

        MRGSThreadUtil.runOnUiThread {
            val previousSettings = settings ?: defaultShowParams

            if (previousSettings.isAutomaticCOPPAFlowEnabled) {
                MRGSCOPPA.getInstance().showCoppaFlowIfNeed(activity) { result, error ->
                    if (error == null) {
                        Log.d(TAG, "Received COPPA result - $result")
                        showAgreementInternal(activity, previousSettings, consumer)
                    } else {
                        Log.d(TAG, "Received COPPA error - $error")
                        onShowListener?.onAgreementError(error)
                        consumer?.accept(null, error)
                    }
                }
                return@runOnUiThread
            }

            showAgreementInternal(activity, previousSettings, consumer)
        }
    }

    /**
     * The first of three show stages, which gets the reason from shouldShowInternal. NONE ends
     * here with a result that the listener receives through onAgreementAccepted:
     * NO_AGREEMENT_UPDATES when the user accepted before, otherwise NOT_COMPLIANT. Any other
     * reason moves on to choosing a file.
     */
    private fun showAgreementInternal(activity: Activity, previousSettings: MRGSGDPRShowParams, consumer: BiConsumer<MRGSGDRPShowResult?, MRGSError?>? = null) {
        val projectId = projectId!!
        shouldShowInternal(activity, projectId, isEUOnly) { reason, agreement ->
            if (reason == MRGSGDPRShowReason.NONE) {
                val reasonNoNeedToShow = if (hasAgreementAcceptedAtLeastOnce(activity)) {
                    Log.d(TAG, "#showAgreement: No need to show agreement, cause: All up-to-date.")
                    MRGSGDRPShowResult.Reason.NO_AGREEMENT_UPDATES
                } else {
                    Log.d(TAG, "#showAgreement: No need to show agreement, cause: User is not under GDPR.")
                    MRGSGDRPShowResult.Reason.NOT_COMPLIANT
                }
                val result = ShowResult(reasonNoNeedToShow, null)
                onShowListener?.onAgreementAccepted(result)
                consumer?.accept(result, null)
                return@shouldShowInternal
            }

            // Read from complianceCenter because the shouldShowInternal callback carries only the
            // reason and the agreement. It supplies the publisher name and the country for the
            // accept event.
            val complianceInfo = complianceCenter.getLatestComplianceInfo(activity)
            Log.d(TAG, "#showAgreement with reason: $reason and compliance: $complianceInfo")
            // Only NONE is handled above, so a null reason would throw here.
            reason!!

            showAgreementInternal(activity, previousSettings, reason, agreement, complianceInfo, consumer)
        }
    }

    /**
     * The second stage picks the agreement file from the params, reason, agreement and stored
     * advertising choice. A null or empty name ends with an error to the listener and consumer. It
     * then resolves the localization, trying the params first and then a match among the asset
     * localizations, resolves the host, and packs everything into ShowOptions.
     */
    private fun showAgreementInternal(
        activity: Activity,
        previousSettings: MRGSGDPRShowParams,
        reason: MRGSGDPRShowReason,
        agreement: MRGSGDPRAgreement? = null,
        complianceInfo: ComplianceInfo? = null,
        consumer: BiConsumer<MRGSGDRPShowResult?, MRGSError?>? = null
    ) {
        val agreementFile = findSuitableXmlFile(
            previousSettings, reason, agreement,
            complianceCenter.isAdvertisingAccepted(activity)
        )

        if (agreementFile.isNullOrEmpty()) {
            val errorMessage = "File name can't be null or empty: $agreementFile"
            Log.e(TAG, "#showAgreement failed, cause: $errorMessage")
            val mrgsError = MRGSError(-1, errorMessage)
            onShowListener?.onAgreementError(mrgsError)
            consumer?.accept(null, mrgsError)
            return
        }

        val localization: MRGSGDPRLocalization? =
            previousSettings.getLocalization() ?: finSuitableLocalization(getLocalizations(activity))
        val mrgServiceImpl = MRGService.getInstance() as MRGServiceImpl
        val userProvidedHost = mrgServiceImpl.host
        // Null when the service uses its default host, so only a custom host is put in the
        // options.
        val customHost = if (!userProvidedHost.isUsingDefaultHost) userProvidedHost.host else null

        val options = ShowOptions(
            projectId = projectId!!,
            fileName = agreementFile,
            publisher = complianceInfo?.publisher ?: "",
            backgroundColor = previousSettings.getBackgroundColor(),
            isExternalLinksInWebViewAllowed = previousSettings.isExternalLinksInWebViewAllowed,
            host = customHost,
            localization = localization?.let { Localization(it.toJson()) },
        )

        showAgreementInternal(activity, options, complianceInfo, consumer)
    }

    /**
     * The final stage refuses a finishing or destroyed activity, calls checkAssets with the file
     * name, sends the open event and shows the dialog. An exception from any of these steps
     * becomes an MRGSError sent to the listener and the callback.
     */
    private fun showAgreementInternal(
        activity: Activity,
        options: ShowOptions,
        complianceInfo: ComplianceInfo? = null,
        callback: BiConsumer<MRGSGDRPShowResult?, MRGSError?>? = null
    ) {
        // Avoid to show agreement window at dying Activity
        if (activity.isFinishing || activity.isDestroyed) {
            val message = "Couldn't attach an agreement window to dying Activity: $activity"
            Log.d(TAG, message)
            val error = MRGSError(-1, message)
            onShowListener?.onAgreementError(error)
            callback?.accept(null, error)
            return
        }

        try {
            // Check XML files inside assets
            activity.checkAssets(options.fileName)

            // The version is read once, before the dialog opens, and the accept handler records
            // this same value.
            val agreementVersion = complianceCenter.getAgreementVersion(activity)
            val publisherName = complianceInfo?.publisher
            val projectId = options.projectId
            eventManager.sendOpenAgreementEvent(projectId, agreementVersion)

            // Show agreement
            Log.d(TAG, "#show dialog with options: $options")
            MRGSGDPRDialog.show(activity, options, object : GDPRDialogResultReceiver() {
                override fun onAgreementAccepted(isAccepted: Boolean, withAdvertising: Boolean) {
                    Log.d(TAG, "MRGSGDPDialog#onAgreementAccepte: isAccepted: $isAccepted, withAdvertising: $withAdvertising")
                    if (isAccepted) {
                        // Advertising stays accepted if it was accepted earlier, even when this
                        // dialog returns false for it.
                        val isAdvertisingAccepted = withAdvertising || (complianceCenter.isAdvertisingAccepted(activity))
                        complianceCenter.setAgreedVersion(activity, agreementVersion, publisherName, isAdvertisingAccepted)
                        // Falls back to the device locale's country when no compliance info
                        // exists.
                        eventManager.sendAcceptAgreementEvent(projectId, agreementVersion, complianceInfo?.country
                            ?: Locale.getDefault().country, isAdvertisingAccepted)

                        val reason = MRGSGDRPShowResult.Reason.AGREEMENT_ACCEPTED
                        // Read after setAgreedVersion has stored this acceptance.
                        val acceptedAgreement = getAcceptedAgreement(activity)
                        val result = ShowResult(reason, acceptedAgreement)
                        onShowListener?.onAgreementAccepted(result)
                        callback?.accept(result, null)
                    } else {
                        // A decline is reported as an error with the message "Canceled", not as a
                        // result.
                        val error = MRGSError(-1, "Canceled")
                        onShowListener?.onAgreementError(error)
                        callback?.accept(null, error)
                    }
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "#showAgreement failed, cause: ${e.message}", e)
            val message = "Couldn't showAgreement cause: ${e.message}"
            val error = MRGSError(-1, message)
            onShowListener?.onAgreementError(error)
            callback?.accept(null, error)
        }
    }

    /**
     * These setters change defaultShowParams. Those params are used when showAgreement gets null
     * settings, and they are the base for showAgreementAtActivity.
     */
    override fun withAdvertising(isAdAid: Boolean) {
        defaultShowParams.withAdvertising(isAdAid)
    }

    override fun setLocalizationLanguage(localizationLanguage: String?) {
        this.localizationLanguage = if (localizationLanguage.isNullOrEmpty()) "en" else localizationLanguage
    }

    override fun setPublisherUpdateFile(publisherUpdateFile: String?) {
        wasPublisherUpdateFileCalled = true
        defaultShowParams.setPublisherUpdateFile(publisherUpdateFile)
    }

    override fun setBackgroundColor(red: Int, green: Int, blue: Int) {
        defaultShowParams.setBackgroundColor(red, green, blue)
    }

    override fun setBackgroundColor(red: Float, green: Float, blue: Float) {
        defaultShowParams.setBackgroundColor(red, green, blue, 1f)
    }

    override fun setBackgroundColor(red: Float, green: Float, blue: Float, alpha: Float) {
        defaultShowParams.setBackgroundColor(red, green, blue, alpha)
    }

    override fun setUseWebViewForExternalLinks(toUseWebView: Boolean) {
        defaultShowParams.setUseWebViewForExternalLinks(toUseWebView)
    }

    /**
     * Besides turning on the flag, this sets up COPPA with the given id and secret, so the flow
     * can run without a separate setup call.
     */
    override fun enableAutomaticCOPPAFlow(appId: String, appSecret: String) {
        defaultShowParams.setAutomaticCOPPAFlowEnabled(true)
        MRGSCOPPA.getInstance().setUp(appId, appSecret)
    }

    fun hasNewAgreementVersion(context: Context): Boolean = complianceCenter.hasNewAgreementVersion(context)

    fun hasNewPublisher(context: Context): Boolean  = complianceCenter.hasNewPublisher(context)

    /**
     * True when ccpaUserPreference equals 1 or the user is under CCPA.
     */
    @Suppress("DEPRECATION")
    override fun shouldShowCCPAButton(activity: Activity): Boolean {
        val ccpa = MRGSCCPA.getInstance(activity)
        return ccpa.ccpaUserPreference == 1 || ccpa.isUnderCCPA
    }

    /**
     * A null delegate clears the listener. Otherwise the delegate is wrapped in an
     * OnShowListenerAdapter.
     */
    override fun setDelegate(delegate: MRGSGDPRDelegate?) {
        this.setOnShowListener(delegate?.let { OnShowListenerAdapter(delegate) })
    }

    override fun setOnShowListener(onShowListener: OnShowListener?) {
        this.onShowListener = onShowListener
    }

    /**
     * Requires setup, and uses the stored projectId and isEUOnly.
     */
    override fun shouldShowAgreement(activity: Activity, callback: BiConsumer<MRGSGDPRShowReason?, MRGSGDPRAgreement?>) {
        checkInitialization()
        val projectId = projectId!!
        shouldShowInternal(activity, projectId, isEUOnly, callback)
    }

    /**
     * Requests fresh info through complianceCenter. When the fetch yields null, it falls back to
     * the latest cached info, which may also be null. An exception is only logged and never passed
     * to the callback, so callers see failure only as a null or stale value.
     */
    fun checkCompliance(context: Context, projectId: String, callback: Consumer<ComplianceInfo?>) {
        complianceCenter.update(context, projectId) { fetchedInfo, exception ->
            if (exception != null) {
                Log.d(TAG, "Couldn't get compliance info cause: ${exception.message}", exception)
            }

            val info = fetchedInfo ?: run {
                Log.w(TAG, "Couldn't get compliance info from the internet. Looking for cache.")
                val cachedInfo = complianceCenter.getLatestComplianceInfo(context)
                if (cachedInfo == null) {
                    Log.w(TAG, "Couldn't get compliance info from the cache.")
                }
                cachedInfo
            }

            Log.d(TAG, "#checkCompliance result: $info")
            callback.accept(info)
        }
    }

    /**
     * CCPA and COPPA are reset only when they are the internal implementations, and then the
     * compliance center is reset. isInitialized, projectId and the other fields here keep their
     * values.
     */
    override fun resetModule(context: Context) {
        val mrgsccpa = MRGSCCPA.getInstance()
        if (mrgsccpa is CCPA) {
            mrgsccpa.reset(context)
        }

        val mrgscoppa = MRGSCOPPA.getInstance()
        if (mrgscoppa is CoppaIml) {
            mrgscoppa.reset()
        }

        complianceCenter.reset(context)
    }

    companion object {
        private const val TAG = "MRGSGDPR"
        private const val LOCALIZATION_JSON_FILE = "mrgsgdpr_langs.json"
    }
}
