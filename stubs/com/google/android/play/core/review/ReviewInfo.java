// Stand-in for Play In-App Review (not available here): an opaque review token.
package com.google.android.play.core.review;

public final class ReviewInfo {
    ReviewInfo() { }
}
