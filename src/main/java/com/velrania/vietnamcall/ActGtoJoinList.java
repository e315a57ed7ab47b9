/*
 * Empty subclass exposing the shared ActGtoJoinList screen in this package.
 */
package com.velrania.vietnamcall;

public class ActGtoJoinList extends com.melrivio.socall.ActGtoJoinList {
}
