package games.my.mrgs.authentication.crm.internal

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.authentication.crm.MRGSCRM.Subscription
import games.my.mrgs.authentication.crm.MRGSCRMNetwork
import games.my.mrgs.authentication.crm.MRGSCRMSubscription
import games.my.mrgs.authentication.crm.internal.api.CrmServerApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.CancellationException
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Наблюдает за подписками пользователей на сети ([MRGSCRMNetwork]) и
 * опрашивает CRM, пока та не подтвердит подписку.
 *
 * Список наблюдений сохраняется в UserDefaults под ключом
 * `games.my.mrgs.auth.crm.subscription_watches`.
 *
 * - [addWatch] — добавляет наблюдение (сеть, пользователь);
 * - [restoreAndRun] — восстанавливает наблюдения и запускает фоновый цикл;
 * - [stop] — останавливает цикл.
 *
 * Когда CRM подтверждает подписку, вызывается [onNetworksSubscribed].
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
class SubscriptionWatcher(
    private val crmApi: CrmServerApi,
    private val langProvider: () -> String,
    private val sezamUserIdProvider: () -> String?,
    private val onNetworksSubscribed: (List<MRGSCRMSubscription>) -> Unit,
) {
    /**
     * Наблюдение за подпиской пользователя на сеть.
     */
    internal class Watch(
        val network: MRGSCRMNetwork,
        val userId: String,
        val timestamp: Int,    // секунды MRGS.timeUnix()
        val expiresAt: Long,
        @Volatile var crmNotified: Boolean,
    ) {
        /**
         * `true` — наблюдение старше суток или истёк срок [expiresAt]
         * (если он задан).
         */
        fun isExpired(nowSec: Int): Boolean {
            val ageSec = nowSec - timestamp
            // 24 * 3600 = 86400 s. A watch exactly 86400 s old is still live.
            if (ageSec > 24 * 3600) {
                return true
            }
            // Zero means no expiry date. A positive expiresAt expires once it is at or below
            // nowSec, so expiresAt=1000 is expired at nowSec=1000.
            return expiresAt in 1..nowSec
        }

        fun toJson(): JSONObject = JSONObject().apply {
            put("network", network.name)
            put("userId", userId)
            put("timestamp", timestamp)
            put("expiresAt", expiresAt)
            put("crmNotified", crmNotified)
        }

        companion object {
            fun fromJson(json: JSONObject): Watch {
                // An unknown network name makes valueOf throw. restoreAndRun catches this per
                // entry, so only that entry is dropped.
                val network = MRGSCRMNetwork.valueOf(json.getString("network"))
                // A missing userId becomes an empty string. pollSubscriptions skips such a watch,
                // so it only leaves the list through the 24-hour expiry.
                val userId = json.optString("userId")
                val timestamp = json.getInt("timestamp")
                val expiresAt = json.optLong("expiresAt", 0L)
                val notified = json.optBoolean("crmNotified", false)
                return Watch(network, userId, timestamp, expiresAt, notified)
            }
        }
    }

    private val watches = CopyOnWriteArrayList<Watch>()
    @Volatile
    private var runningJob: Job? = null

    // MARK: - REST

    /**
     * Запрашивает подписки для каждого непустого `userId` из наблюдений.
     * Для наблюдений, у которых CRM вернула `subscribedAt > 0`, ставится
     * `crmNotified` и вызывается [onNetworksSubscribed].
     */
    internal suspend fun pollSubscriptions() {
        val lang = langProvider()
        val sezamUserId = sezamUserIdProvider()
        // distinct() ensures each user is queried once per poll, however many networks it watches.
        val uniqueUserIds = watches.map { it.userId }.filter { it.isNotEmpty() }.distinct()

        for (uid in uniqueUserIds) {
            val subscriptions = crmApi.getSubscriptions(uid, lang, sezamUserId)
            val matchedForUid = watches.filter { it.userId == uid }

            val triggered = mutableListOf<MRGSCRMSubscription>()
            for (watch in matchedForUid) {
                val match = subscriptions.firstOrNull { it.network == watch.network }
                // The crmNotified check stops a watch from being reported twice before it is
                // removed from the list.
                if (!watch.crmNotified && match != null && match.subscribedAt > 0) {
                    watch.crmNotified = true
                    triggered += Subscription(watch.network, match.subscribedAt)
                }
            }
            if (triggered.isNotEmpty()) {
                onNetworksSubscribed(triggered)
            }
        }
    }

    // MARK: - Persistence

    internal fun persist() {
        if (watches.isEmpty()) {
            // An empty list is written as null rather than as an empty JSON array.
            MRGS.setUserDefaults("games.my.mrgs.auth.crm.subscription_watches", null)
            return
        }
        val array = JSONArray()
        for (w in watches) {
            array.put(w.toJson())
        }
        MRGS.setUserDefaults("games.my.mrgs.auth.crm.subscription_watches", array.toString())
    }

    // MARK: - SDK-facing API

    /**
     * Добавляет наблюдение за подпиской пользователя на сеть и
     * сохраняет список наблюдений.
     */
    fun addWatch(network: MRGSCRMNetwork, userId: String, expiresAt: Long = 0) {
        // Убираем дубль, если в очереди уже есть наблюдение.
        watches.removeAll { it.network == network && it.userId == userId }
        // Re-adding a watch resets its timestamp and crmNotified, so it gets a fresh 24-hour
        // window.
        watches.add(
            Watch(
                network = network,
                userId = userId,
                timestamp = MRGS.timeUnix(),
                expiresAt = expiresAt,
                crmNotified = false,
            ),
        )
        persist()
    }

    /**
     * Подгружает watches из UserDefaults и, если они есть, стартует
     * фоновый цикл.
     */
    suspend fun restoreAndRun() {
        try {
            val raw = MRGS.getUserDefaults("games.my.mrgs.auth.crm.subscription_watches", null)
            if (!raw.isNullOrEmpty()) {
                val array = JSONArray(raw)
                // The in-memory list is replaced only when stored data exists. Otherwise watches
                // added earlier are kept.
                watches.clear()
                for (i in 0 until array.length()) {
                    try {
                        val w = Watch.fromJson(array.getJSONObject(i))
                        watches.add(w)
                    } catch (e: Exception) {
                        MRGSLog.error("MRGSCRM couldn't parse subscription watch, cause: ", e)
                    }
                }
            }
            if (watches.isNotEmpty()) {
                // run() suspends until the loop ends, so this call does not return while watches
                // remain.
                run()
            }
        } catch (e: Exception) {
            MRGSLog.error("MRGSCRM couldn't restore subscription watches, cause: ", e)
        }
    }

    /**
     * Перезапускает фоновый цикл. На каждую итерацию:
     *
     * - чистим протухшие и уже нотифицированные watches;
     * - если пусто — выходим;
     * - `delay(sec)`, затем `pollSubscriptions()`;
     * - интервал удваивается, не более 1 ч.
     *
     * Начальный интервал 5 с.
     */
    suspend fun run() {
        // Останавливаем прежний цикл перед запуском нового.
        stop()
        if (watches.isEmpty()) {
            return
        }

        // coroutineScope waits for the launched job. runningJob is set right after launch, and the
        // scope returns only when the loop finishes or is cancelled.
        coroutineScope {
            val job = launch {
                var nextPollSec = 5L
                while (isActive && watches.isNotEmpty()) {
                    // Убираем истёкшие и уже нотифицированные наблюдения.
                    val nowSec = MRGS.timeUnix()
                    watches.removeAll { it.isExpired(nowSec) || it.crmNotified }
                    persist()

                    if (watches.isEmpty()) {
                        return@launch
                    }

                    // The first poll comes 5 s after start. Later waits are 10, 20 and so on, up
                    // to 2560 s, then 3600 s.
                    delay(TimeUnit.SECONDS.toMillis(nextPollSec))
                    try {
                        pollSubscriptions()
                        // Убираем наблюдения, отмеченные как нотифицированные.
                        watches.removeAll { it.crmNotified }
                        persist()
                    } catch (e: Exception) {
                        MRGSLog.d("MRGSCRM#run failed, cause: ${e.message}")
                        // The generic handler also catches cancellation thrown during the poll.
                        // Without this check the loop would go on after stop().
                        if (e is CancellationException) {
                            return@launch
                        }
                    }
                    // Экспоненциально растим интервал с capом 1 h.
                    nextPollSec = (nextPollSec * 2).coerceAtMost(3600)
                }
            }
            runningJob = job
        }
    }

    /** Останавливаем фоновый цикл. Не трогаем очередь watches. */
    fun stop() {
        val job = runningJob
        if (job != null && job.isActive) {
            // Cancelling here lets the coroutineScope of the earlier run() call complete.
            job.cancel()
        }
        runningJob = null
    }
}
