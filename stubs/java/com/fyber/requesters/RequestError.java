package com.fyber.requesters;

/** Stand-in for the Fyber SDK's request error (only its type is used here). */
public class RequestError {
}
