/*
 * Stand-in for Google's banner ad view (an ad service that can't be had here). The app only
 * declares a field of this type and never makes one.
 */
package com.google.ads;

public class AdView {
}
