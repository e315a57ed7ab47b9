/*
 * Empty subclass exposing the shared ActInviteProcess screen in this package.
 */
package com.velrania.vietnamcall;

public class ActInviteProcess extends com.melrivio.socall.ActInviteProcess {
}
