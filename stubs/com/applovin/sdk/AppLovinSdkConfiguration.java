// Stand-in for the AppLovin SDK's start answer (com.applovin.sdk.AppLovinSdkConfiguration), which no caller reads.
package com.applovin.sdk;

public final class AppLovinSdkConfiguration {
    AppLovinSdkConfiguration() {
    }
}
