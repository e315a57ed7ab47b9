/*
 * Empty subclass exposing the shared ActEtcRate screen in this package.
 */
package com.velrania.vietnamcall;

public class ActEtcRate extends com.melrivio.socall.ActEtcRate {
}
