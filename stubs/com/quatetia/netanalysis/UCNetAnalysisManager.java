/*
 * Stand-in for the net-analysis library: only the index of the probe run, which PingResult sends.
 */
package com.quatetia.netanalysis;

public class UCNetAnalysisManager {
    public static int 肌緭;
}
