/*
 * A mutable holder for one age-range answer. Every field starts as null except the legal status,
 * which starts as EMPTY. The sources fill it through the setters. fromJson and toJson convert it
 * to and from the JSON form that LastResponseStorage keeps across runs. Fields that are null are
 * left out of the JSON, and keys that are absent are read back as null, so a stored answer comes
 * back with the same values it had.
 */
package games.my.mrgs.age.gate.internal;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

import games.my.mrgs.age.gate.MRGSAgeRangeLegalStatus;
import games.my.mrgs.age.gate.MRGSAgeRangeResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The age range as a store answered it; the sources fill it through its setters.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class AgeRangeResponse implements MRGSAgeRangeResponse {
    /**
     * Starts as EMPTY, so getUserLegalStatus never returns null, even when no source set a status.
     */
    @NonNull
    private MRGSAgeRangeLegalStatus userLegalStatus = MRGSAgeRangeLegalStatus.EMPTY;
    @Nullable
    private String installId;
    @Nullable
    private String userId;
    @Nullable
    private Integer ageLower;
    @Nullable
    private Integer ageUpper;
    @Nullable
    private Long mostRecentApprovalDate;

    public AgeRangeResponse() {
    }

    @NonNull
    static AgeRangeResponse fromJson(@NonNull JSONObject json) {
        AgeRangeResponse response = new AgeRangeResponse();
        // A missing status reads as EMPTY. A stored name that matches no constant makes valueOf
        // throw IllegalArgumentException.
        response.userLegalStatus = MRGSAgeRangeLegalStatus.valueOf(json.optString("userLegalStatus", "EMPTY"));
        // has is checked first so that a missing key stays null instead of taking optString's
        // empty default. The same pattern keeps each following optional field null when its key is
        // absent.
        response.installId = json.has("installId") ? json.optString("installId") : null;
        response.userId = json.has("userId") ? json.optString("userId") : null;
        // optInt also accepts numeric text, so both {"ageLower":13} and {"ageLower":"13"} give 13.
        response.ageLower = json.has("ageLower") ? json.optInt("ageLower") : null;
        response.ageUpper = json.has("ageUpper") ? json.optInt("ageUpper") : null;
        // Read as a long because the value is an epoch time in milliseconds, which doesn't fit in
        // an int.
        response.mostRecentApprovalDate = json.has("mostRecentApprovalDate") ? json.optLong("mostRecentApprovalDate") : null;
        return response;
    }

    @NonNull
    static JSONObject toJson(@NonNull MRGSAgeRangeResponse response) throws JSONException {
        // putOpt skips null values, so an unset field writes no key at all. For example, ageUpper
        // null writes no "ageUpper" key, and fromJson's has check reads it back as null.
        return new JSONObject()
                .put("userLegalStatus", response.getUserLegalStatus().name())
                .putOpt("installId", response.getInstallId())
                .putOpt("userId", response.getUserId())
                .putOpt("ageLower", response.getAgeLower())
                .putOpt("ageUpper", response.getAgeUpper())
                .putOpt("mostRecentApprovalDate", response.getMostRecentApprovalDate());
    }

    @NonNull
    @Override
    public MRGSAgeRangeLegalStatus getUserLegalStatus() {
        return userLegalStatus;
    }

    public void setUserLegalStatus(@NonNull MRGSAgeRangeLegalStatus userLegalStatus) {
        this.userLegalStatus = userLegalStatus;
    }

    @Nullable
    @Override
    public String getInstallId() {
        return installId;
    }

    public void setInstallId(@Nullable String installId) {
        this.installId = installId;
    }

    @Nullable
    @Override
    public String getUserId() {
        return userId;
    }

    public void setUserId(@Nullable String userId) {
        this.userId = userId;
    }

    @Nullable
    @Override
    public Integer getAgeLower() {
        return ageLower;
    }

    public void setAgeLower(@Nullable Integer ageLower) {
        this.ageLower = ageLower;
    }

    @Nullable
    @Override
    public Integer getAgeUpper() {
        return ageUpper;
    }

    public void setAgeUpper(@Nullable Integer ageUpper) {
        this.ageUpper = ageUpper;
    }

    @Nullable
    @Override
    public Long getMostRecentApprovalDate() {
        return mostRecentApprovalDate;
    }

    public void setMostRecentApprovalDate(@Nullable Long mostRecentApprovalDate) {
        this.mostRecentApprovalDate = mostRecentApprovalDate;
    }

    @NonNull
    @Override
    public String toString() {
        // The legal status is printed without a label, right after the brace. The ids are printed
        // in full.
        return "AgeRangeResponse{" + userLegalStatus + ", installId=" + installId + ", userId=" + userId
                + ", ageLower=" + ageLower + ", ageUpper=" + ageUpper + ", mostRecentApprovalDate=" + mostRecentApprovalDate + "}";
    }
}
