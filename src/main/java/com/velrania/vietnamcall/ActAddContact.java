/*
 * Empty subclass exposing the shared add-contact screen in this package.
 */
package com.velrania.vietnamcall;

public class ActAddContact extends com.melrivio.socall.ActAddContact {
}
