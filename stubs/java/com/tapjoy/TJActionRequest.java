package com.tapjoy;

/** Stand-in for the Tapjoy SDK's action request (only its type is used here). */
public interface TJActionRequest {
}
