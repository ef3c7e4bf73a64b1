/*
 * Persists purchase receipts under a cache directory. Each unsent receipt is an encoded JSON file
 * in an "unsent" subfolder, named by its id. Validated receipt ids are kept in memory and mirrored
 * as newline-separated text in one file. prepare has to run first: it loads that file and then
 * completes prepareJob, which every other operation joins before taking the mutex. All disk work
 * runs on Dispatchers.IO, and the mutex serializes access to the id set and the files.
 */
package games.my.mrgs.internal.payautotracker.google

import androidx.annotation.RestrictTo
import games.my.mrgs.MRGS
import games.my.mrgs.MRGSLog
import games.my.mrgs.internal.payautotracker.Receipt
import games.my.mrgs.internal.payautotracker.Storage
import games.my.mrgs.utils.MRGSFileManager
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import java.io.File

@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class GoogleStorage(private val cacheDir: File, private val encryptionKey: ByteArray) : Storage {

    private val mutex = Mutex()
    /**
     * Calls made before prepare finishes suspend on this job. It is completed in a finally block,
     * so a failed load still releases them.
     */
    private val prepareJob: CompletableJob = Job()

    private val unsentDir: File
        get() {
            return File(cacheDir, "unsent")
        }

    private val validatedFile: File
        get() {
            return File(cacheDir, "validated.dat")
        }

    // mutex
    private val validatedReceiptsIds = mutableSetOf<String>()

    /**
     * Creates both directories and loads the stored ids. Lines are trimmed and blank ones dropped,
     * and duplicates collapse in the set, so "a\n\n b \na" loads as {"a", "b"}.
     */
    override suspend fun prepare() {
        withContext(Dispatchers.IO) {
            try {
                mutex.withLock {
                    cacheDir.mkdirs()
                    unsentDir.mkdirs()

                    val fileBytes = MRGSFileManager.readFile(validatedFile)
                    if (fileBytes != null && fileBytes.isNotEmpty()) {
                        fileBytes.toString(Charsets.UTF_8).lines().forEach { line ->
                            val v = line.trim()
                            if (v.isNotEmpty()) {
                                validatedReceiptsIds.add(v)
                            }
                        }
                    }
                }
            } finally {
                prepareJob.complete()
            }
        }
    }

    override suspend fun readUnsentReceipts(): List<Receipt> {
        return withContext(Dispatchers.IO) {
            prepareJob.join()
            mutex.withLock {
                val res = mutableListOf<Receipt>()
                // listFiles gives null when the folder is missing or unreadable, which yields an
                // empty list.
                unsentDir.listFiles()?.forEach { file ->
                    if (file.isFile) {
                        try {
                            val bytes = MRGSFileManager.readFile(file)
                            if (bytes != null && bytes.isNotEmpty()) {
                                val decodeBytes = MRGS.decode(bytes, encryptionKey)
                                // A file that decodes to nothing is skipped but left on disk.
                                if (decodeBytes != null && decodeBytes.isNotEmpty()) {
                                    res.add(GoogleReceipt(JSONObject(decodeBytes.toString(Charsets.UTF_8))))
                                }
                            }
                        } catch (e: Exception) {
                            // A file that fails to read, decode or parse is deleted after logging,
                            // so later reads do not hit it again.
                            MRGSLog.error("MRGSPurchaseTracker[GoogleStorage] couldn't restore unsent receipt from ${file.name}, cause: ", e)
                            MRGSFileManager.deleteFileSilently(file)
                        }
                    }
                }
                res
            }
        }
    }

    override suspend fun readValidatedReceiptIds(): Set<String> {
        return withContext(Dispatchers.IO) {
            prepareJob.join()
            mutex.withLock {
                // The set is copied under the lock, so callers never touch the shared set outside
                // it.
                validatedReceiptsIds.toHashSet()
            }
        }
    }

    override suspend fun removeUnsentReceipts(receipts: List<Receipt>) {
        withContext(Dispatchers.IO) {
            if (receipts.isEmpty()) {
                return@withContext
            }
            prepareJob.join()
            mutex.withLock {
                // Files are found by receipt id, the same name writeUnsentReceipts gives them.
                receipts.forEach { receipt ->
                    MRGSFileManager.deleteFileSilently(File(unsentDir, receipt.id))
                }
            }
        }
    }

    override suspend fun writeUnsentReceipts(receipts: List<Receipt>) {
        withContext(Dispatchers.IO) {
            if (receipts.isEmpty()) {
                return@withContext
            }
            prepareJob.join()
            mutex.withLock {
                for (receipt in receipts) {
                    try {
                        // A receipt that fails here is logged and skipped, and the remaining ones
                        // are still written.
                        val file = File(unsentDir, receipt.id)
                        val unsentBytes = receipt.toJson().toString().toByteArray(Charsets.UTF_8)
                        val encodeBytes = MRGS.encode(unsentBytes, encryptionKey)
                        MRGSFileManager.writeFile(encodeBytes, file)
                    } catch (e: Exception) {
                        MRGSLog.error("MRGSPurchaseTracker[GoogleStorage] couldn't save unsent receipt ${receipt.id}, cause: ", e)
                    }
                }
            }
        }
    }

    override suspend fun addValidatedReceiptIds(ids: Set<String>) {
        withContext(Dispatchers.IO) {
            if (ids.isEmpty()) {
                return@withContext
            }
            prepareJob.join()
            mutex.withLock {
                // addAll is true only when at least one id was new, and only then is the whole
                // file rewritten from the full set. For example, adding {"a"} when "a" is already
                // stored writes nothing.
                if (validatedReceiptsIds.addAll(ids)) {
                    val lines = validatedReceiptsIds.joinToString(separator = "\n")
                    val bytes = lines.toByteArray(Charsets.UTF_8)
                    MRGSFileManager.writeFile(bytes, validatedFile)
                }
            }
        }
    }
}
