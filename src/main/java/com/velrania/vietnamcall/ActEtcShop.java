/*
 * Empty subclass exposing the shared ActEtcShop screen in this package.
 */
package com.velrania.vietnamcall;

public class ActEtcShop extends com.melrivio.socall.ActEtcShop {
}
