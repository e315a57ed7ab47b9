/*
 * An empty support-library Fragment with no layout or behaviour of its own.
 */
package com.melrivio.socall;

import android.support.v4.app.Fragment;

public class FragFavorite extends Fragment
{
}
