/* Stand-in for the ad SDK (ad services are not rebuilt): no ad is ever available. */
package com.tapjoy;

public class TJError {
}
