/*
 * Empty subclass exposing the shared ActEtcMyInfo screen in this package.
 */
package com.velrania.vietnamcall;

public class ActEtcMyInfo extends com.melrivio.socall.ActEtcMyInfo {
}
