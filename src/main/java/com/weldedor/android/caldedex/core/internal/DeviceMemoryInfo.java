/*
 * Reads device memory facts once, in the constructor, through the system ActivityManager: memory
 * classes, the low-RAM flag, total RAM in MB, and a tier label. getMemorySnapshot then combines
 * these fixed values with live JVM heap, native heap and system availability figures. Without an
 * ActivityManager, numeric fields fall back to -1 and totals to 0, so the tier becomes "unknown".
 */
package com.weldedor.android.caldedex.core.internal;

import android.app.ActivityManager;
import android.app.Application;
import android.os.Debug;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeviceMemoryInfo {
   @Nullable
   public final ActivityManager activityManager;
   public final int memoryClass;
   public final int largeMemoryClass;
   public final boolean lowRamDevice;
   public final long totalMemoryMb;
   @NotNull
   public final String memoryTier;

   public DeviceMemoryInfo(@NotNull Application application) {
      super();
      // "activity" is the ActivityManager service name. Any other result leaves the manager null.
      Object systemService = application.getSystemService("activity");
      ActivityManager manager;
      if(systemService instanceof ActivityManager) {
         manager = (ActivityManager)systemService;
      } else {
         manager = null;
      }

      this.activityManager = manager;
      int memoryClassValue;
      if(this.activityManager != null) {
         memoryClassValue = this.activityManager.getMemoryClass();
      } else {
         // -1 marks a memory class that could not be read.
         memoryClassValue = -1;
      }

      this.memoryClass = memoryClassValue;
      if(this.activityManager != null) {
         memoryClassValue = this.activityManager.getLargeMemoryClass();
      } else {
         memoryClassValue = -1;
      }

      this.largeMemoryClass = memoryClassValue;
      boolean isLowRam;
      if(this.activityManager != null) {
         isLowRam = this.activityManager.isLowRamDevice();
      } else {
         isLowRam = false;
      }

      this.lowRamDevice = isLowRam;
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      if(this.activityManager != null) {
         this.activityManager.getMemoryInfo(memoryInfo);
      }

      // Integer division truncates to whole MB. With no manager, the MemoryInfo stays unfilled, so
      // totalMem is 0 and this is 0.
      this.totalMemoryMb = memoryInfo.totalMem / 1048576L;
      String tier;
      // Tiers, checked in order: 0 MB or less gives "unknown"; a low-RAM device or 2048 MB or less
      // gives "low"; 2049 to 4096 MB gives "mid"; anything above gives "high". For example, 3000
      // MB gives "mid" and 6000 MB gives "high", but 6000 MB on a low-RAM device gives "low".
      if(this.totalMemoryMb <= 0L) {
         tier = "unknown";
      } else if(!isLowRam && this.totalMemoryMb > 2048L) {
         if(this.totalMemoryMb <= 4096L) {
            tier = "mid";
         } else {
            tier = "high";
         }
      } else {
         tier = "low";
      }

      this.memoryTier = tier;
   }

   @NotNull
   public final MemorySnapshot getMemorySnapshot() {
      double unavailable = -1.0D;
      Runtime runtime = Runtime.getRuntime();
      long maxMemory = runtime.maxMemory();
      long totalMemory = runtime.totalMemory();
      long usedMemory = totalMemory - runtime.freeMemory();
      double heapUsagePercent;
      if(maxMemory > 0L) {
         // Heap use as a percent of the max heap, rounded to two decimals. For example, 150 MB
         // used of 512 MB gives 29.296875, which becomes 29.3.
         heapUsagePercent = (double)usedMemory / (double)maxMemory * 100.0D;
         heapUsagePercent = Math.round(heapUsagePercent * (double)100) / (double)100;
      } else {
         heapUsagePercent = -1.0D;
      }

      // A new MemoryInfo on every call, so availability is current, not the value seen at
      // construction.
      ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
      if(this.activityManager != null) {
         this.activityManager.getMemoryInfo(memoryInfo);
      }

      long availableMemoryMb = memoryInfo.availMem / 1048576L;
      // Stays -1.0 when total RAM is unknown, which avoids dividing by zero.
      double availablePercent = unavailable;
      double ratio;
      if(this.totalMemoryMb > 0L) {
         ratio = (double)availableMemoryMb / (double)this.totalMemoryMb * 100.0D;
         availablePercent = Math.round(ratio * (double)100) / (double)100;
      }

      long threshold = memoryInfo.threshold;
      // Every byte count is converted to whole MB by truncating division. The low-memory flag
      // comes from this call's MemoryInfo, while the device flags come from the constructor.
      return new MemorySnapshot(maxMemory / 1048576L, totalMemory / 1048576L, usedMemory / 1048576L, heapUsagePercent, Debug.getNativeHeapSize() / 1048576L, Debug.getNativeHeapAllocatedSize() / 1048576L, this.totalMemoryMb, availableMemoryMb, availablePercent, threshold / 1048576L, memoryInfo.lowMemory, this.lowRamDevice, this.memoryClass, this.largeMemoryClass, this.memoryTier);
   }
}
