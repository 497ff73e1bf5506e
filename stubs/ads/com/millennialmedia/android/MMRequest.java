/* Stand-in for the Millennial Media SDK's ad request (see MMAdView). */
package com.millennialmedia.android;

public class MMRequest {
}
