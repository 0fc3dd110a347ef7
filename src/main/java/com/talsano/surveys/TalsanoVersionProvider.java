/*
 * Reports the SDK version and compares a saved version to it by exact string equality, so null
 * gives false.
 */
package com.talsano.surveys;

public class TalsanoVersionProvider {

    public String getSdkVersion() {
        return BuildConfig.TALSANO_SDK_VERSION;
    }

    public boolean isSavedVersionUpToDate(String version) {
        return getSdkVersion().equals(version);
    }
}
