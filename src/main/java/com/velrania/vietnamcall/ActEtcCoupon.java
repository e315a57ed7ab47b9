/*
 * Empty subclass exposing the shared ActEtcCoupon screen in this package.
 */
package com.velrania.vietnamcall;

public class ActEtcCoupon extends com.melrivio.socall.ActEtcCoupon {
}
