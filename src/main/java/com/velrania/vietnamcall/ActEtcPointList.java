/*
 * Empty subclass exposing the shared ActEtcPointList screen in this package.
 */
package com.velrania.vietnamcall;

public class ActEtcPointList extends com.melrivio.socall.ActEtcPointList {
}
