/*
 * Immutable pair of a session report and a purchases report, with a readable toString.
 */
package com.weldedor.android.caldedex.core.internal;

import org.jetbrains.annotations.NotNull;

public final class BehavioralStatsReport {
   @NotNull
   public final SessionReport sessionReport;
   @NotNull
   public final PurchasesReport purchasesReport;

   public BehavioralStatsReport(@NotNull final SessionReport sessionReport, @NotNull final PurchasesReport purchasesReport) {
      this.sessionReport = sessionReport;
      this.purchasesReport = purchasesReport;
   }

   @Override
   @NotNull
   public final String toString() {
      // Each part is printed through its own toString.
      return "BehavioralStatsReport(sessionReport=" + this.sessionReport + ", purchasesReport=" + this.purchasesReport + ")";
   }
}
