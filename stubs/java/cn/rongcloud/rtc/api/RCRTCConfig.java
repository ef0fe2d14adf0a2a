/*
 * Stand-in for Rong Cloud RTC's engine settings. The engine is not here, so the settings change
 * nothing.
 */
package cn.rongcloud.rtc.api;

public class RCRTCConfig {

    public static class Builder {

        public static Builder create() {
            return new Builder();
        }

        public Builder enableEncoderTexture(boolean enable) {
            return this;
        }
    }
}
