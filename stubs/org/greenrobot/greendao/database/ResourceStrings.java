// Stand-in for the scene-ad framework (org.greenrobot.greendao.*): its remote page texts; none are
// fetched here, so every key reads as empty.
package org.greenrobot.greendao.database;

import java.util.HashMap;
import java.util.Map;

public class ResourceStrings {
    private static final ResourceStrings INSTANCE = new ResourceStrings();
    private final Map<String, String> strings = new HashMap<>();

    public static ResourceStrings getInstance() {
        return INSTANCE;
    }

    public String getString(String key) {
        String s = strings.get(key);
        return s == null ? "" : s;
    }
}
