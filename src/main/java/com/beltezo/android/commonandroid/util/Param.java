package com.beltezo.android.commonandroid.util;

/**
 * The coefficients of a line a*x + b*y + c = 0, as MathUtility.calParam gives them.
 */
public class Param {
    public double a;
    public double b;
    public double c;

    /**
     * Stored as given, with no scaling and no check.
     */
    public Param(double a, double b, double c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
