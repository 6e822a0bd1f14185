// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): SDK settings.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private String appId;
    private String appName;

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public static class Builder {
        private final TTAdConfig config = new TTAdConfig();

        public Builder appId(String appId) {
            config.appId = appId;
            return this;
        }

        public Builder appName(String appName) {
            config.appName = appName;
            return this;
        }

        /**
         * These setters ignore their arguments here; the Pangle builder stores them in the config.
         */
        public Builder useTextureView(boolean useTextureView) {
            return this;
        }

        public Builder setGDPR(int gdpr) {
            return this;
        }

        public Builder supportMultiProcess(boolean support) {
            return this;
        }

        public Builder coppa(int coppa) {
            return this;
        }

        public TTAdConfig build() {
            return config;
        }
    }
}
