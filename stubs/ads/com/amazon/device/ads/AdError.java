/* Stand-in for the Amazon Mobile Ads SDK's failed-request answer (see AdLayout). */
package com.amazon.device.ads;

public class AdError {
}
