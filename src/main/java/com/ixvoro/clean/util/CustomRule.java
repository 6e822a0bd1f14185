package com.ixvoro.clean.util;

import java.util.Collection;

/**
 * A user-defined clean rule. path is absolute; extensions are given without the dot.
 */
public class CustomRule {
    public String path;
    public boolean skipSubFolders;
    public boolean includeFolder;
    public boolean matchAllFiles;
    public Collection<String> extensions;
}
