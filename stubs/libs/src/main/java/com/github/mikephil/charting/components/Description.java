// A small stand-in for the MPAndroidChart library (com.github.mikephil.charting), written for this app.
package com.github.mikephil.charting.components;

/** The chart's description; this chart draws no description text. */
public class Description extends ComponentBase {
}
