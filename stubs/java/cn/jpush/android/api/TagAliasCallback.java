/* Stand-in for the push service's SDK (a push service, not rebuilt here): the answer to setTags. */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
    void gotResult(int responseCode, String alias, Set<String> tags);
}
