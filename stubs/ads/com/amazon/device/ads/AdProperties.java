/* Stand-in for the Amazon Mobile Ads SDK's description of a loaded ad (see AdLayout). */
package com.amazon.device.ads;

public class AdProperties {
}
