/*
 * Empty subclass exposing the shared contact-list screen in this package.
 */
package com.velrania.vietnamcall;

public class ActContactAll extends com.melrivio.socall.ActContactAll {
}
