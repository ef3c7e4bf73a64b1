/*
 * Holds the fixed status and error strings for the COPPA screens, with built-in translations for
 * three language keys. Each translation is built lazily on its first lookup. Parceling writes the
 * thirteen strings in a fixed order, and the parcel constructor reads them back in that same
 * order.
 */
package games.my.mrgs.coppa.internal.data

import android.os.Parcel
import android.os.Parcelable

import androidx.annotation.RestrictTo

/**
 * All thirteen fields are non-null strings, and none of them is checked for emptiness.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
internal class UiLocalization(
    val error: String,
    val timeout: String,
    val invalidEmail: String,
    val emailSendError: String,
    val emailCheckError: String,
    val allEmailsExpired: String,
    val cooldownExceeded: String,
    val minutes: String,
    val oneMinute: String,
    val lessThanMinute: String,
    val loading: String,
    val sending: String,
    val checking: String
) : Parcelable {

    /**
     * Reads must follow exactly the same order as writeToParcel. A null read makes requireNotNull
     * throw IllegalArgumentException, which happens when the parcel was written with a different
     * layout.
     */
    constructor(parcel: Parcel) : this(
        requireNotNull(parcel.readString()),
        requireNotNull(parcel.readString()),
        requireNotNull(parcel.readString()),
        requireNotNull(parcel.readString()),
        requireNotNull(parcel.readString()),
        requireNotNull(parcel.readString()),
        requireNotNull(parcel.readString()),
        requireNotNull(parcel.readString()),
        requireNotNull(parcel.readString()),
        requireNotNull(parcel.readString()),
        requireNotNull(parcel.readString()),
        requireNotNull(parcel.readString()),
        requireNotNull(parcel.readString())
    )

    /**
     * The order here must match the parcel constructor. A new field has to go into the same
     * position in both places, or every later field is read into the wrong property.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(error)
        parcel.writeString(timeout)
        parcel.writeString(invalidEmail)
        parcel.writeString(emailSendError)
        parcel.writeString(emailCheckError)
        parcel.writeString(allEmailsExpired)
        parcel.writeString(cooldownExceeded)
        parcel.writeString(minutes)
        parcel.writeString(oneMinute)
        parcel.writeString(lessThanMinute)
        parcel.writeString(loading)
        parcel.writeString(sending)
        parcel.writeString(checking)
    }

    /**
     * Returns 0 because the object holds only strings and no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<UiLocalization> = object : Parcelable.Creator<UiLocalization> {
            override fun createFromParcel(parcel: Parcel): UiLocalization = UiLocalization(parcel)

            override fun newArray(size: Int): Array<UiLocalization?> = arrayOfNulls(size)
        }

        /**
         * Each lazy builds its UiLocalization once, on first access, and caches it. Kotlin's
         * default lazy is synchronized, so concurrent first calls still build only one instance.
         * Keys are matched exactly and with case: "ptbr" is found, but "pt-br", "pt" or "PTBR"
         * fall back to English. Because the "en" entry is always in the map, the !! lookup of it
         * cannot fail.
         */
        private val translations = mapOf(
            "en" to lazy {
                UiLocalization(
                    error = "Error",
                    timeout = "Timeout",
                    invalidEmail = "Invalid email format.",
                    emailSendError = "Failed to send email. Try again later.",
                    emailCheckError = "Failed to check parent/guardian consent. Try again later.",
                    allEmailsExpired = "The approval timeout has expired, you need to re-enter email.",
                    cooldownExceeded = "Request limit exceeded. The next request can be made in",
                    minutes = "minutes",
                    oneMinute = "1 minute",
                    lessThanMinute = "less than a minute",
                    loading = "Loading…",
                    sending = "Sending…",
                    checking = "Checking…"
                )
            },
            "ko" to lazy {
                // Korean texts are written as Unicode escapes, and each value fills the same field
                // as its English counterpart.
                UiLocalization(
                    error = "\uc624\ub958",
                    timeout = "\uc2dc\uac04 \ucd08\uacfc",
                    invalidEmail = "\uc774\uba54\uc77c \ud615\uc2dd\uc774 \uc798\ubabb\ub418\uc5c8\uc2b5\ub2c8\ub2e4.",
                    emailSendError = "\uc774\uba54\uc77c\uc744 \ubcf4\ub0b4\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4. \ub098\uc911\uc5d0 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.",
                    emailCheckError = "\ubd80\ubaa8/\ubcf4\ud638\uc790 \ub3d9\uc758 \uc5ec\ubd80\ub97c \ud655\uc778\ud558\uc9c0 \ubabb\ud588\uc2b5\ub2c8\ub2e4. \ub098\uc911\uc5d0 \ub2e4\uc2dc \uc2dc\ub3c4\ud558\uc138\uc694.",
                    allEmailsExpired = "\uc2b9\uc778 \uc81c\ud55c \uc2dc\uac04\uc774 \ub9cc\ub8cc\ub418\uc5c8\uc2b5\ub2c8\ub2e4. \uc774\uba54\uc77c\uc744 \ub2e4\uc2dc \uc785\ub825\ud574\uc57c \ud569\ub2c8\ub2e4.",
                    cooldownExceeded = "\uc694\uccad \ud55c\ub3c4\ub97c \ucd08\uacfc\ud588\uc2b5\ub2c8\ub2e4. \ub2e4\uc74c \uc694\uccad\uc740 \ub098\uc911\uc5d0 \ud560 \uc218 \uc788\uc2b5\ub2c8\ub2e4. ",
                    minutes = "\ubd84",
                    oneMinute = "1 \ubd84",
                    lessThanMinute = "\uc77c\ubd84\ubcf4\ub2e4 \uc801\uac8c",
                    loading = "\ub85c\ub4dc \uc911…",
                    sending = "\ubcf4\ub0b4\uae30…",
                    checking = "\ud655\uc778…"
                )
            },
            "ptbr" to lazy {
                // Brazilian Portuguese uses the key "ptbr" with no separator. The language value
                // in Localization is lowercased in the same style.
                UiLocalization(
                    error = "Erro",
                    timeout = "Tempo esgotado",
                    invalidEmail = "Formato de e-mail inválido.",
                    emailSendError = "Não foi possível enviar o e-mail. Tente novamente mais tarde.",
                    emailCheckError = "Não foi possível verificar o consentimento do pai/mãe ou responsável. Tente novamente mais tarde.",
                    allEmailsExpired = "O prazo de confirmação expirou. É necessário informar o e-mail novamente.",
                    cooldownExceeded = "Limite de solicitações excedido. A próxima solicitação poderá ser feita em",
                    minutes = "minutos",
                    oneMinute = "1 minuto",
                    lessThanMinute = "menos de um minuto",
                    loading = "Carregando…",
                    sending = "Enviando…",
                    checking = "Verificando…"
                )
            }
        )

        // Unknown languages fall back to English.
        @JvmStatic
        fun fromLanguage(lang: String): UiLocalization = translations[lang]?.value ?: translations["en"]!!.value
    }
}
