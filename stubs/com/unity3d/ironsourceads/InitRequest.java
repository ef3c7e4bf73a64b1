// Stand-in for ironSource Ads' start request (com.unity3d.ironsourceads.InitRequest): the app key, the formats and
// the log level.
package com.unity3d.ironsourceads;

import java.util.List;

public final class InitRequest {
    private final String appKey;

    private InitRequest(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public static final class Builder {
        private final String appKey;

        public Builder(String appKey) {
            this.appKey = appKey;
        }

        public Builder withLegacyAdFormats(List<IronSourceAds.AdFormat> formats) {
            return this;
        }

        public Builder withLogLevel(LogLevel level) {
            return this;
        }

        public InitRequest build() {
            return new InitRequest(appKey);
        }
    }
}
