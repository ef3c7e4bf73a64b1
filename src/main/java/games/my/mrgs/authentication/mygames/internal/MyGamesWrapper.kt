/*
 * Forwards every MRGSMyGames call to a swappable base object. The base starts as a MyGamesFake,
 * and setBase can replace it later. Callers can keep one reference to this wrapper while the
 * implementation behind it changes. Calls made before setBase reach the fake, and most of their
 * callbacks never fire. The extra members accessToken, currentUser, getHost, onAppStart and
 * setLocalisationEnabled only act when the base is a MyGamesImpl. With any other base they return
 * null or an empty string, or do nothing.
 */
package games.my.mrgs.authentication.mygames.internal

import android.app.Activity
import androidx.annotation.RestrictTo
import games.my.mrgs.MRGSError
import games.my.mrgs.authentication.MRGSAccessToken
import games.my.mrgs.authentication.MRGSAuthentication
import games.my.mrgs.authentication.MRGSAvatarCallback
import games.my.mrgs.authentication.MRGSLoginCallback
import games.my.mrgs.authentication.MRGSUser
import games.my.mrgs.authentication.mygames.MRGSMyGames
import games.my.mrgs.authentication.mygames.MRGSMyGamesHubPage
import games.my.mrgs.utils.optional.BiConsumer
import games.my.mrgs.utils.optional.Consumer

@RestrictTo(RestrictTo.Scope.LIBRARY)
class MyGamesWrapper : MRGSMyGames() {
    /**
     * Never null, so calls made before setBase log instead of failing.
     */
    private var base: MRGSMyGames = MyGamesFake()

    override fun getSocialId(): String {
        // Reads the current base on every call, so each result reflects whichever object setBase
        // installed last.
        return base.socialId
    }

    override fun isLoggedIn(): Boolean {
        return base.isLoggedIn
    }

    override fun getUserAvatar(info: MRGSUser, callback: MRGSAvatarCallback) {
        base.getUserAvatar(info, callback)
    }

    override fun getUserAvatar(info: MRGSUser, width: Int, height: Int, callback: MRGSAvatarCallback) {
        base.getUserAvatar(info, width, height, callback)
    }

    override fun isLoggedIn(callback: BiConsumer<Boolean, MRGSError?>) {
        base.isLoggedIn(callback)
    }

    override fun login(networks: List<String>?, callback: MRGSLoginCallback) {
        base.login(networks, callback)
    }

    override fun getAccessToken(callback: BiConsumer<MRGSAccessToken?, MRGSError?>) {
        base.getAccessToken(callback)
    }

    /**
     * Null whenever the base is not a MyGamesImpl, whatever the login state.
     */
    val accessToken: MRGSAccessToken?
        get() = (base as? MyGamesImpl)?.accessToken

    override fun getCurrentUser(callback: MRGSAuthentication.UserCallback) {
        base.getCurrentUser(callback)
    }

    /**
     * Same rule as accessToken: null unless the base is a MyGamesImpl.
     */
    val currentUser: MRGSUser?
        get() = (base as? MyGamesImpl)?.currentUser

    override fun setOnExternalLogoutListener(listener: MRGSAuthentication.OnExternalLogoutListener?) {
        base.setOnExternalLogoutListener(listener)
    }

    override fun login(callback: MRGSLoginCallback) {
        base.login(callback)
    }

    override fun login(activity: Activity, callback: MRGSLoginCallback) {
        base.login(activity, callback)
    }

    override fun login(activity: Activity, networks: List<String>?, callback: MRGSLoginCallback) {
        base.login(activity, networks, callback)
    }

    override fun logout() {
        base.logout()
    }

    override fun openHub() {
        base.openHub()
    }

    override fun openHub(page: MRGSMyGamesHubPage?) {
        base.openHub(page)
    }

    override fun openHub(page: MRGSMyGamesHubPage?, source: String?) {
        base.openHub(page, source)
    }

    override fun isSubscribed(callback: BiConsumer<Boolean, MRGSError?>) {
        base.isSubscribed(callback)
    }

    override fun setIgnoreCachedSession(ignoreCachedSession: Boolean) {
        base.setIgnoreCachedSession(ignoreCachedSession)
    }

    override fun shouldIgnoreCachedSession(): Boolean {
        return base.shouldIgnoreCachedSession()
    }

    override fun subscribe(activity: Activity) {
        base.subscribe(activity)
    }

    override fun subscribe(activity: Activity, network: String?) {
        base.subscribe(activity, network)
    }

    override fun subscribe(activity: Activity, consumer: Consumer<MRGSError?>?) {
        base.subscribe(activity, consumer)
    }

    override fun subscribe(activity: Activity, network: String?, consumer: Consumer<MRGSError?>?) {
        base.subscribe(activity, network, consumer)
    }

    override fun setHideBrandOccurrences(shouldHideBrandOccurrences: Boolean) {
        base.setHideBrandOccurrences(shouldHideBrandOccurrences)
    }

    override fun shouldHideBrandOccurrences(): Boolean {
        return base.shouldHideBrandOccurrences()
    }

    override fun setOnSubscriptionListener(listener: OnSubscriptionListener?) {
        base.setOnSubscriptionListener(listener)
    }

    override fun setPrimaryNetwork(network: String?) {
        base.setPrimaryNetwork(network)
    }

    override fun setExcludedNetworks(excludedNetworks: List<String>?) {
        base.setExcludedNetworks(excludedNetworks)
    }

    /**
     * Returns an empty string when the base is not a MyGamesImpl.
     */
    fun getHost(): String {
        return (base as? MyGamesImpl)?.host ?: ""
    }

    /**
     * Does nothing when the base is not a MyGamesImpl.
     */
    fun onAppStart() {
        (base as? MyGamesImpl)?.onAppStart()
    }

    /**
     * Later calls go to the new base. Listeners and settings already given to the old base are not
     * moved over, for example through setOnExternalLogoutListener, setHideBrandOccurrences or
     * setIgnoreCachedSession.
     */
    fun setBase(base: MRGSMyGames) {
        this.base = base
    }

    /**
     * Ignored unless the base is a MyGamesImpl.
     */
    fun setLocalisationEnabled(status: Boolean) {
        (base as? MyGamesImpl)?.setLocalisationEnabled(status)
    }
}
