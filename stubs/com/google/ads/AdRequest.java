/*
 * Stand-in for the ad service's request: an empty value that AdView.loadAd accepts and ignores.
 */
package com.google.ads;

public class AdRequest {
}
