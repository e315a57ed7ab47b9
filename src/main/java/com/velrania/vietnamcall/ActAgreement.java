/*
 * Empty subclass exposing the shared agreement screen in this package.
 */
package com.velrania.vietnamcall;

public class ActAgreement extends com.melrivio.socall.ActAgreement {
}
