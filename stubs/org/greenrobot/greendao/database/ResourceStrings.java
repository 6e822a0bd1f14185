// Stand-in for the scene-ad framework (org.greenrobot.greendao.*): its remote page texts; none are
// fetched here, so every key reads as empty.
package org.greenrobot.greendao.database;

public class ResourceStrings {
    private static final ResourceStrings INSTANCE = new ResourceStrings();

    public static ResourceStrings getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        return "";
    }
}
