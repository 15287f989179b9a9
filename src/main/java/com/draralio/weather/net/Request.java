/*
 * Request body that Gson serializes: device details plus a free-form data map whose keys, such as
 * modules, DataMgr fills per call.
 */
package com.draralio.weather.net;

import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class Request  {
    public DeviceInfo device_info = new DeviceInfo();
    public Map<String, Object> data = new HashMap<String, Object>();

    public static class DeviceInfo{
        public String os_type = "android";
        public String os_version = Build.VERSION.RELEASE;
        public String app_version;
        public String identifier;
        public String uuid;
        public String channel;
    }
}
