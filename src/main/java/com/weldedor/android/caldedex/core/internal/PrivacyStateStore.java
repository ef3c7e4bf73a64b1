/*
 * Serves privacy and consent values to config readers. The constructor builds a data source on a
 * background coroutine scope, launches a loader with a listener, and registers that same listener
 * with the data source. The five string slots start as null and the version code as -1. The
 * getters read them without locks through atomics. Per-level flags are read straight from two
 * preference stores, one for GDPR and one for consent.
 */
package com.weldedor.android.caldedex.core.internal;

import android.app.Application;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PrivacyStateStore implements ServerConfigReader {
   @NotNull
   public final PrivacyDataSource dataSource;
   @NotNull
   public final PreferenceStore consentPreferences;
   @NotNull
   public final PreferenceStore gdprPreferences;
   @NotNull
   public final AtomicReference<String> tertiaryValue;
   @NotNull
   public final AtomicReference<String> quaternaryValue;
   @NotNull
   public final AtomicInteger versionCode;
   @NotNull
   public final AtomicReference<String> secondaryValue;
   @NotNull
   public final AtomicReference<String> primaryValue;
   @NotNull
   public final AtomicReference<String> quinaryValue;

   public PrivacyStateStore(final Application application) {
      CoroutineScope scope;
      // The scope runs on the background context of a new CoroutineDispatchers. Both the data
      // source and the loader launch use it.
      PrivacyDataSourceImpl dataSourceImpl = new PrivacyDataSourceImpl(application, scope = CoroutineScopeKt.CoroutineScope((CoroutineContext)(new CoroutineDispatchers()).getBackgroundContext().getValue()));
      ConsentPreferenceStore consentStore = new ConsentPreferenceStore();
      GdprPreferenceStore gdprStore = new GdprPreferenceStore();
      this.dataSource = dataSourceImpl;
      this.consentPreferences = consentStore;
      this.gdprPreferences = gdprStore;
      this.tertiaryValue = new AtomicReference<>(null);
      this.quaternaryValue = new AtomicReference<>(null);
      // -1 means no version has been stored yet.
      this.versionCode = new AtomicInteger(-1);
      this.secondaryValue = new AtomicReference<>(null);
      this.primaryValue = new AtomicReference<>(null);
      this.quinaryValue = new AtomicReference<>(null);
      PrivacyStateListener listener = new PrivacyStateListener(this);
      // The loader runs asynchronously, so the getters may return their initial values for a while
      // after construction.
      BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PrivacyStateLoader((PrivacyDataSourceImpl)this.dataSource, listener));
      ((PrivacyDataSourceImpl)this.dataSource).listeners.add(listener);
   }

   /**
    * What the SDK's start calls init() on when CMP is on: the data source, which then follows the
    * CMP's writes.
    */
   @NotNull
   public final PrivacyDataSource getCmpInitializer() {
      return this.dataSource;
   }

   @Override
   @Nullable
   public final String getPrimaryValue() {
      return this.primaryValue.get();
   }

   @Override
   @Nullable
   public final String getSecondaryValue() {
      return this.secondaryValue.get();
   }

   @Override
   @Nullable
   public final String getTertiaryValue() {
      return this.tertiaryValue.get();
   }

   @Override
   @Nullable
   public final String getQuaternaryValue() {
      return this.quaternaryValue.get();
   }

   @Override
   @Nullable
   public final String getQuinaryValue() {
      return this.quinaryValue.get();
   }

   @Override
   public final int getVersionCode() {
      return this.versionCode.get();
   }

   @Override
   @Nullable
   public final Boolean getBoolFlagForLevel(int level) {
      // Reads from the GDPR store. Null means there is no stored value for this level.
      return this.gdprPreferences.getBoolean(level);
   }

   @Override
   @Nullable
   public final Boolean getFlagForLevel(int level) {
      // Reads from the consent store, not the GDPR store.
      return this.consentPreferences.getBoolean(level);
   }
}
