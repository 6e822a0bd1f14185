package com.android.apps.cleanrules.rule;

/**
 * A folder whose contents are junk as a whole. enabled marks it as preselected; dbFilesOnly keeps
 * only files ending in "db" and empty folders.
 */
public class CustomFolderRule {
    /**
     * Also the key in CleanRules.getCustomFolder(); changing it after a load does not re-key the
     * map.
     */
    public String path;
    public String name;
    public boolean enabled;
    public boolean dbFilesOnly;

    public CustomFolderRule(String path, String name) {
        this.path = path;
        this.name = name;
    }
}
