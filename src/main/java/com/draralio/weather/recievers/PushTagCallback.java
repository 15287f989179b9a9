/*
 * Only reports the outcome: the code and the tag set go to the log and nothing else changes.
 */
package com.draralio.weather.recievers;

import com.draralio.weather.utils.Logger;

import java.util.Set;

import cn.jpush.android.api.TagAliasCallback;

/**
 * Logs the push service's answer to setTags.
 */
public class PushTagCallback implements TagAliasCallback {

    private static Logger logger = Logger.getLogger(PushTagCallback.class);

    @Override
    public void gotResult(int responseCode, String alias, Set<String> tags) {
        // The alias argument is left out of the message.
        logger.info("设置推送标签结果:%s, tags:%s", responseCode, tags);
    }
}
