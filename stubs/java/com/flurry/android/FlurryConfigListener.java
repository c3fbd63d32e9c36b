// Stand-in for the Flurry analytics SDK's config listener (not served here); no member is called.
package com.flurry.android;

public interface FlurryConfigListener {
}
