/*
 * Empty subclass exposing the shared ActGtoJoin screen in this package.
 */
package com.velrania.vietnamcall;

public class ActGtoJoin extends com.melrivio.socall.ActGtoJoin {
}
