/*
 * Empty subclass exposing the shared ActIntro screen in this package.
 */
package com.velrania.vietnamcall;

public class ActIntro extends com.melrivio.socall.ActIntro {
}
