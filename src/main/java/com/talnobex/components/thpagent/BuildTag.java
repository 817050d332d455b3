package com.talnobex.components.thpagent;

/**
 * Tag identifying the exact build of the THP Agent library.
 */
public interface BuildTag {
    /**
     * A constant expression, so classes that read it copy the value when built; rebuild them after
     * changing it.
     */
    public static final String BUILD_TAG = "thp-sdk-proto0.1-20170425_080735_1494";
}
