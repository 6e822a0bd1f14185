package com.android.apps.cleanrules.model;

/**
 * Owner of a residual folder. packageName may join several packages with "+".
 */
public class ResidualRule {
    public String packageName;
    /**
     * Empty when the rule's JSON has no appName.
     */
    public String appName;
}
