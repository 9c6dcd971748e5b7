/*
 * Stand-in for the Google Mobile Ads SDK, which is not served here: no ad is ever requested or
 * shown, the calls only run.
 */
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static class Builder {
        public Builder tagForChildDirectedTreatment(boolean tag) {
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
