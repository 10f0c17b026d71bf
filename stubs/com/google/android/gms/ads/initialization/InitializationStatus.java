// Stand-in for Google Mobile Ads (not available here): the initialization status, no content.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
