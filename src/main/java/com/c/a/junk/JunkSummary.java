/*
 * Header content for the junk list, holding a total size and a count.
 */
package com.c.a.junk;

public class JunkSummary {
    public long totalSize;
    public int count;
}
