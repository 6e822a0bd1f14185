package com.ixvoro.clean.util;

import android.content.Context;

import java.util.ArrayList;

public class CustomRuleStore {

    /**
     * The app offers no way to add custom rules, so the stored list is empty.
     */
    public static ArrayList<CustomRule> getAllCustomList(Context context) {
        // Returns a new list on each call, so callers may change it without affecting later calls.
        return new ArrayList<CustomRule>();
    }
}
