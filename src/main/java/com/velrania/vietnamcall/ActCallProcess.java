/*
 * Empty subclass exposing the shared call-process screen in this package.
 */
package com.velrania.vietnamcall;

public class ActCallProcess extends com.melrivio.socall.ActCallProcess {
}
