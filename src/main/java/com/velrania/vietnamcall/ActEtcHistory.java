/*
 * Empty subclass exposing the shared ActEtcHistory screen in this package.
 */
package com.velrania.vietnamcall;

public class ActEtcHistory extends com.melrivio.socall.ActEtcHistory {
}
