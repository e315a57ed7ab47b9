/*
 * Empty subclass exposing the shared ActGtoNew screen in this package.
 */
package com.velrania.vietnamcall;

public class ActGtoNew extends com.melrivio.socall.ActGtoNew {
}
