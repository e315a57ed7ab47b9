package com.tapjoy;

/** Stand-in for the Tapjoy SDK's request error (only its type is used here). */
public class TJError {
}
