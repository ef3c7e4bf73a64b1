// Stand-in for Google Play Age Signals' answer (the Play Store's service is not here): the user's
// status (0 verified, 1 supervised, 2 approval pending, 3 approval denied, 4 unknown), age range,
// install id and the date of the parent's last approval.
package com.google.android.play.agesignals;

import java.util.Date;

public final class AgeSignalsResult {
    private final Integer userStatus;
    private final Integer ageLower;
    private final Integer ageUpper;
    private final String installId;
    private final Date mostRecentApprovalDate;

    public AgeSignalsResult(Integer userStatus, Integer ageLower, Integer ageUpper, String installId, Date mostRecentApprovalDate) {
        this.userStatus = userStatus;
        this.ageLower = ageLower;
        this.ageUpper = ageUpper;
        this.installId = installId;
        this.mostRecentApprovalDate = mostRecentApprovalDate;
    }

    public Integer userStatus() {
        return userStatus;
    }

    public Integer ageLower() {
        return ageLower;
    }

    public Integer ageUpper() {
        return ageUpper;
    }

    public String installId() {
        return installId;
    }

    public Date mostRecentApprovalDate() {
        return mostRecentApprovalDate;
    }
}
