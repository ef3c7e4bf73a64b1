/*
 * Carries the options for showing the agreement: HTML file names for the initial, update,
 * publisher-update and PIPA screens, the advertising flag, background color, web-view link
 * handling, the CCPA flag and an optional localization. Fields start from the DEFAULT_ file
 * constants and white, and each setter replaces one field. copy() duplicates every field, so one
 * instance can be changed without touching another, though both copies share the same localization
 * object.
 */
package games.my.mrgs.gdpr;

import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressWarnings("ClassWithTooManyConstructors")
public final class MRGSGDPRShowParams {
    /**
     * Referring forward to the constants below is legal because they are static compile-time
     * constants, set before any instance exists.
     */
    @Nullable
    private String initialAgreementFile = DEFAULT_FILE_AGREEMENT_INITIAL;

    @Nullable
    private String updateAgreementFile = DEFAULT_FILE_AGREEMENT_UPDATE;

    @Nullable
    private String publisherUpdateFile = DEFAULT_FILE_PUBLISHER_UPDATE;

    /**
     * Starts as the advertising variant of the PIPA file, unlike the initial and update files,
     * which start as their plain variants.
     */
    @Nullable
    private String pipaInitialAgreementFile = DEFAULT_PIPA_FILE_AGREEMENT_INITIAL_ADVERTISING;

    private boolean withAdvertising = false;
    /**
     * A packed ARGB int; Color.WHITE is opaque white.
     */
    private int backgroundColor = Color.WHITE;
    private boolean isExternalLinksInWebViewAllowed = false;
    private boolean isCCPAFlowEnabled = false;
    @Nullable
    private MRGSGDPRLocalization localization = null;

    public static final String DEFAULT_FILE_AGREEMENT_INITIAL = "mrgsgdpr.html";

    public static final String DEFAULT_FILE_AGREEMENT_INITIAL_ADVERTISING = "mrgsgdpr_advertising.html";

    public static final String DEFAULT_PIPA_FILE_AGREEMENT_INITIAL_ADVERTISING = "mrgspipa_advertising.html";

    public static final String DEFAULT_FILE_AGREEMENT_UPDATE = "mrgsgdpr_update.html";
    public static final String DEFAULT_FILE_AGREEMENT_UPDATE_ADVERTISING = "mrgsgdpr_update_advertising.html";

    public static final String DEFAULT_FILE_PUBLISHER_UPDATE = "mrgsgdpr_publisher_update.html";

    public MRGSGDPRShowParams() {
    }

    /**
     * Copies each field by assignment; the localization reference is shared between the two
     * objects, not cloned.
     */
    MRGSGDPRShowParams(@NonNull final MRGSGDPRShowParams params) {
        this.initialAgreementFile = params.initialAgreementFile;
        this.updateAgreementFile = params.updateAgreementFile;
        this.publisherUpdateFile = params.publisherUpdateFile;
        this.pipaInitialAgreementFile = params.pipaInitialAgreementFile;
        this.withAdvertising = params.withAdvertising;
        this.backgroundColor = params.backgroundColor;
        this.isExternalLinksInWebViewAllowed = params.isExternalLinksInWebViewAllowed;
        this.isCCPAFlowEnabled = params.isCCPAFlowEnabled;
        this.localization = params.localization;
    }

    @NonNull
    public MRGSGDPRShowParams copy() {
        return new MRGSGDPRShowParams(this);
    }

    @Nullable
    public String getInitialAgreementFile() {
        return initialAgreementFile;
    }

    @Nullable
    public String getPipaInitialAgreementFile() {
        return pipaInitialAgreementFile;
    }

    @Nullable
    public String getPublisherUpdateFile() {
        return publisherUpdateFile;
    }

    @Nullable
    public String getUpdateAgreementFile() {
        return updateAgreementFile;
    }

    /**
     * Both the COPPA-named accessor and its setter read and write isCCPAFlowEnabled, which
     * toString reports under that name.
     */
    public boolean isAutomaticCOPPAFlowEnabled() {
        return isCCPAFlowEnabled;
    }

    public boolean isExternalLinksInWebViewAllowed() {
        return isExternalLinksInWebViewAllowed;
    }

    public boolean withAdvertising() {
        return withAdvertising;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * Scales each channel, expected in 0..1, to 0..255 by adding 0.5 before truncating, then packs
     * the result as ARGB with alpha in the top byte. For example, r=1, g=0.5, b=0, a=1 gives 255,
     * 128, 0, 255, or 0xFFFF8000.
     */
    public void setBackgroundColor(float r, float g, float b, float a) {
        backgroundColor = ((int) (b * 255f + 0.5f))
                | ((int) (g * 255f + 0.5f) << 8)
                | ((int) (r * 255f + 0.5f) << 16)
                | ((int) (a * 255f + 0.5f) << 24);
    }

    public void setBackgroundColor(int r, int g, int b) {
        // Color.rgb takes channels in 0..255 and sets alpha to 255, so this form always gives an
        // opaque color.
        this.backgroundColor = Color.rgb(r, g, b);
    }

    public void setBackgroundColor(float r, float g, float b) {
        // Passes alpha 1, which becomes 255 in the top byte, so the color is opaque.
        setBackgroundColor(r, g, b, 1f);
    }

    public void setAutomaticCOPPAFlowEnabled(boolean automaticCOPPAFlowEnabled) {
        isCCPAFlowEnabled = automaticCOPPAFlowEnabled;
    }

    public void setInitialAgreementFile(@Nullable String initialAgreementFile) {
        this.initialAgreementFile = initialAgreementFile;
    }

    public void setPipaInitialAgreementFile(
            @Nullable String pipaInitialAgreementFile
    ) {
        this.pipaInitialAgreementFile = pipaInitialAgreementFile;
    }

    public void setPublisherUpdateFile(@Nullable String publisherUpdateFile) {
        this.publisherUpdateFile = publisherUpdateFile;
    }

    public void setUpdateAgreementFile(@Nullable String updateAgreementFile) {
        this.updateAgreementFile = updateAgreementFile;
    }

    public void withAdvertising(boolean withAdvertising) {
        this.withAdvertising = withAdvertising;
    }

    public void setUseWebViewForExternalLinks(boolean externalLinksInWebViewAllowed) {
        this.isExternalLinksInWebViewAllowed = externalLinksInWebViewAllowed;
    }

    public void setLocalization(@Nullable MRGSGDPRLocalization localization) {
        this.localization = localization;
    }

    @Nullable
    public MRGSGDPRLocalization getLocalization() {
        return localization;
    }

    @SuppressWarnings({"StringBufferReplaceableByString", "CHECKSTYLE"})
    @NonNull
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MRGSGDPRShowParams{");
        sb.append("initialAgreementFile='").append(initialAgreementFile).append('\'');
        sb.append(", updateAgreementFile='").append(updateAgreementFile).append('\'');
        sb.append(", publisherUpdateFile='").append(publisherUpdateFile).append('\'');
        sb.append(", papInitialAgreementFile='").append(pipaInitialAgreementFile).append('\'');
        sb.append(", withAdvertising=").append(withAdvertising);
        sb.append(", backgroundColor=").append(backgroundColor);
        sb.append(", isExternalLinksInWebViewAllowed=").append(isExternalLinksInWebViewAllowed);
        sb.append(", isCCPAFlowEnabled=").append(isCCPAFlowEnabled);
        // Uses the localization's toString; MRGSGDPRLocalization does not override it, so the
        // output is the default class-name-and-hash text, or "null" when unset.
        sb.append(", localization=").append(localization);
        sb.append('}');
        return sb.toString();
    }
}
