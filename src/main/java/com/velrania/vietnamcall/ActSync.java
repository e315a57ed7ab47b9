/*
 * Empty subclass exposing the shared ActSync screen in this package.
 */
package com.velrania.vietnamcall;

public class ActSync extends com.melrivio.socall.ActSync {
}
