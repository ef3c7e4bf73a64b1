package applovin.adapter

/** Loads the MAX SDK's classes ahead of its start, through the app's class loader. */
object MaxSdkLoader {
    fun load(classLoader: ClassLoader, configuration: MediationConfig) {
        Class.forName("com.applovin.sdk.AppLovinSdk", true, classLoader)
    }
}
