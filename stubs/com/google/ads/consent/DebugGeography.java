// Stand-in for the Google Consent SDK, which is not served here: the debug locations.
package com.google.ads.consent;

public enum DebugGeography {
    DEBUG_GEOGRAPHY_EEA
}
