/*
 * Empty subclass exposing the shared ActGtoIntent screen in this package.
 */
package com.velrania.vietnamcall;

public class ActGtoIntent extends com.melrivio.socall.ActGtoIntent {
}
