/* Stand-in for the Amazon Mobile Ads SDK's request options (see AdLayout). */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
