// Stand-in for Google Analytics' Tracker (not served whole here): it sends nothing.
package com.google.android.gms.analytics;

public class Tracker {
}
