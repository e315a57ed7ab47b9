/*
 * Empty subclass exposing the shared ActWebView screen in this package.
 */
package com.velrania.vietnamcall;

public class ActWebView extends com.melrivio.socall.ActWebView {
}
