/*
 * Empty subclass exposing the shared ActMain screen in this package.
 */
package com.velrania.vietnamcall;

public class ActMain extends com.melrivio.socall.ActMain {
}
