/*
 * Application base that turns on multidex through MultiDexApplication.
 */
package com.melrivio.socall;

import android.support.multidex.MultiDexApplication;

public class Application extends MultiDexApplication {
}
