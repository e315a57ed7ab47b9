/*
 * Empty subclass exposing the shared ActEtcSetting screen in this package.
 */
package com.velrania.vietnamcall;

public class ActEtcSetting extends com.melrivio.socall.ActEtcSetting {
}
