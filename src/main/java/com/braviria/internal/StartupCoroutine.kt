/*
 * Runs prepare first, then runs the prefetch in a supervisorScope, which returns only after its
 * child jobs finish.
 */
package com.braviria.internal

import kotlinx.coroutines.supervisorScope

class StartupCoroutine(val owner: AdsCacheManager) {
    suspend fun run() {
        owner.prepare()
        supervisorScope {
            PrefetchCoroutine(owner).run(this)
        }
    }

}
