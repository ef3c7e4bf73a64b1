/*
 * Implements every MRGSMyGames member so that calls succeed without doing any real work. Each
 * override except isLoggedIn(callback) logs the call and a debug line saying the module wasn't
 * initialized. Login, token, user and avatar callbacks are never invoked, so anything waiting on
 * them gets no answer. Only isLoggedIn(callback), isSubscribed and the consumer forms of subscribe
 * answer their callbacks, and they do so synchronously on the calling thread. The only state is
 * the brand-hiding flag, which is stored and read back. MyGamesWrapper holds an instance of this
 * class until setBase replaces it.
 */
package games.my.mrgs.authentication.mygames.internal

import android.app.Activity
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSError
import games.my.mrgs.MRGSLog
import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSAuthentication
import games.my.mrgs.authentication.MRGSAvatarCallback
import games.my.mrgs.authentication.MRGSLoginCallback
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.internal.AuthErrors
import games.my.mrgs.authentication.mygames.MRGSMyGames
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer

/**
 * This class is used when MyGames was not initialized.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class MyGamesFake : MRGSMyGames() {
    /**
     * MyGamesWrapper.setBase does not copy this value to the new base.
     */
    private var shouldHideBrandOccurrences = false

    override fun getSocialId(): String {
        MRGSLog.function()
        printInitializationProblem()
        // Returns the fixed id "mygames" rather than nothing.
        return "mygames"
    }

    override fun isLoggedIn(): Boolean {
        MRGSLog.function()
        printInitializationProblem()
        // Always false here.
        return false
    }

    /**
     * Neither avatar overload ever calls its callback.
     */
    override fun getUserAvatar(info: MRGSUser, callback: MRGSAvatarCallback) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun getUserAvatar(info: MRGSUser, width: Int, height: Int, callback: MRGSAvatarCallback) {
        MRGSLog.function()
        printInitializationProblem()
    }

    /**
     * Reads the isLoggedIn getter, which does the logging, so the answer is always (false, null).
     * The null error means a caller cannot tell from this result alone that the module is
     * uninitialized.
     */
    override fun isLoggedIn(callback: BiConsumer<Boolean, MRGSError?>) {
        callback.accept(isLoggedIn, null)
    }

    /**
     * All four login overloads drop their callback without calling it.
     */
    override fun login(networks: List<String>?, callback: MRGSLoginCallback) {
        MRGSLog.function()
        printInitializationProblem()
    }

    /**
     * The callback is never called, so no token and no error reach the caller.
     */
    override fun getAccessToken(callback: BiConsumer<MRGSAccessToken?, MRGSError?>) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun getCurrentUser(callback: MRGSAuthentication.UserCallback) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun setOnExternalLogoutListener(listener: MRGSAuthentication.OnExternalLogoutListener?) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun login(callback: MRGSLoginCallback) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun login(activity: Activity, callback: MRGSLoginCallback) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun login(activity: Activity, networks: List<String>?, callback: MRGSLoginCallback) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun logout() {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun openHub() {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun openHub(page: MRGSMyGamesHubPage?) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun openHub(page: MRGSMyGamesHubPage?, source: String?) {
        MRGSLog.function()
        printInitializationProblem()
    }

    /**
     * Answers false with an api error before logging, unlike isLoggedIn(callback), which passes no
     * error.
     */
    override fun isSubscribed(callback: BiConsumer<Boolean, MRGSError?>) {
        MRGSLog.function()
        callback.accept(false, AuthErrors.apiError("MRGSMyGames wasn't initialized."))
        printInitializationProblem()
    }

    override fun setIgnoreCachedSession(ignoreCachedSession: Boolean) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun shouldIgnoreCachedSession(): Boolean {
        MRGSLog.function()
        printInitializationProblem()
        return false
    }

    override fun subscribe(activity: Activity) {
        MRGSLog.function()
        printInitializationProblem()
    }

    override fun subscribe(activity: Activity, network: String?) {
        MRGSLog.function()
        printInitializationProblem()
    }

    /**
     * A null consumer is allowed. Otherwise it receives the same error that isSubscribed reports.
     */
    override fun subscribe(activity: Activity, consumer: Consumer<MRGSError?>?) {
        MRGSLog.function()
        if (consumer != null) {
            consumer.accept(AuthErrors.apiError("MRGSMyGames wasn't initialized."))
        }
        printInitializationProblem()
    }

    override fun subscribe(activity: Activity, network: String?, consumer: Consumer<MRGSError?>?) {
        MRGSLog.function()
        if (consumer != null) {
            consumer.accept(AuthErrors.apiError("MRGSMyGames wasn't initialized."))
        }
        printInitializationProblem()
    }

    /**
     * The value is kept even though nothing else works, so shouldHideBrandOccurrences returns what
     * was last set, false by default.
     */
    override fun setHideBrandOccurrences(shouldHideBrandOccurrences: Boolean) {
        MRGSLog.function()
        this.shouldHideBrandOccurrences = shouldHideBrandOccurrences
        printInitializationProblem()
    }

    override fun shouldHideBrandOccurrences(): Boolean {
        MRGSLog.function()
        printInitializationProblem()
        return shouldHideBrandOccurrences
    }

    override fun setOnSubscriptionListener(listener: OnSubscriptionListener?) {
        MRGSLog.function()
        printInitializationProblem()
    }

    /**
     * Logged at debug level once per call, after MRGSLog.function() in every override that uses
     * it.
     */
    private fun printInitializationProblem() {
        MRGSLog.d("MRGSMyGames wasn't initialized.")
    }

    /**
     * The network choice is discarded.
     */
    override fun setPrimaryNetwork(network: String?) {
        MRGSLog.function()
        printInitializationProblem()
    }

    /**
     * The list is discarded.
     */
    override fun setExcludedNetworks(excludedNetworks: List<String>?) {
        MRGSLog.function()
        printInitializationProblem()
    }
}
