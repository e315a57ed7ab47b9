/*
 * Empty subclass exposing the shared ActEtcInvite screen in this package.
 */
package com.velrania.vietnamcall;

public class ActEtcInvite extends com.melrivio.socall.ActEtcInvite {
}
