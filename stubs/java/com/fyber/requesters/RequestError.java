/* Stand-in for the ad SDK (ad services are not rebuilt): no ad is ever available. */
package com.fyber.requesters;

public class RequestError {
}
