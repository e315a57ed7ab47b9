/*
 * Empty subclass exposing the shared country screen in this package.
 */
package com.velrania.vietnamcall;

public class ActCountry extends com.melrivio.socall.ActCountry {
}
