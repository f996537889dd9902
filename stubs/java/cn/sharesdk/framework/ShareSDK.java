// Stand-in for ShareSDK 2.x (cn.sharesdk), the sign-in and share service that no registry serves.
// Only what the app calls is here; nothing is sent anywhere.
//
// An authorisation answers with the account named by the system property "sharesdk.<NAME>"
// (NAME = SinaWeibo, TencentWeibo, Facebook, Twitter) as "userId,userName,token,iconUrl", e.g.
//   -Dsharesdk.SinaWeibo=1001,Alice,tok123,http://img.example/a.png
// No property set means the user cancelled; a property with fewer than four parts is an error.
// A share is kept in a list, logged and answered as done. Listeners are called back on the main
// thread, as the SDK does.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> platforms = new HashMap<String, Platform>();
    static final List<String> shares = new ArrayList<String>();

    /** the one platform object of that name in this process (it keeps its account, as the SDK's db does) */
    public static synchronized Platform getPlatform(Context context, String name) {
        // Any name, known or not, gets a Platform made on first use; ShareSDK itself gives null
        // for a name it has no platform for.
        Platform platform = platforms.get(name);
        if (platform == null) {
            platform = new Platform(name);
            platforms.put(name, platform);
        }
        return platform;
    }

    /** the shares made so far, "NAME: text [imagePath]", oldest first */
    public static synchronized List<String> getShares() {
        return new ArrayList<String>(shares);
    }
}
