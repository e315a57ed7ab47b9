/*
 * Callback contract for reporting a web view's loading progress as an integer.
 */
package com.melrivio.socall.etc;

public interface WebViewDelegate {
    public abstract void setProgressNumber(int progress);
}
