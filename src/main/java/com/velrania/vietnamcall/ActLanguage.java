/*
 * Empty subclass exposing the shared ActLanguage screen in this package.
 */
package com.velrania.vietnamcall;

public class ActLanguage extends com.melrivio.socall.ActLanguage {
}
