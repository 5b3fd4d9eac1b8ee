// Stands in for Umeng's online-parameter agent (com.umeng.onlineconfig.OnlineConfigAgent), whose
// server is not reached here: updateOnlineConfig loads the parameters from the local Java
// properties file (UTF-8) named by the system property "umeng.onlineconfig"; without it, or when
// the file cannot be read, every parameter is null, as with no network.
package com.umeng.onlineconfig;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public class OnlineConfigAgent {
    public static final String FILE_PROPERTY = "umeng.onlineconfig";

    private static final OnlineConfigAgent instance = new OnlineConfigAgent();

    private volatile Properties params = new Properties();

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    public void updateOnlineConfig(Context context) {
        Properties loaded = new Properties();
        String path = System.getProperty(FILE_PROPERTY);
        if (path != null && path.length() > 0) {
            try (Reader reader = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
                loaded.load(reader);
            } catch (IOException e) {
                Log.w("OnlineConfigAgent", "cannot read " + path + ": " + e);
            }
        }
        params = loaded;
    }

    public String getConfigParams(Context context, String key) {
        return params.getProperty(key);
    }
}
