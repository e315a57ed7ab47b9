/*
 * Empty subclass exposing the shared call-end screen in this package.
 */
package com.velrania.vietnamcall;

public class ActCallEnd extends com.melrivio.socall.ActCallEnd {
}
