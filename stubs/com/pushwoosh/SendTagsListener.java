/* Stand-in callback for the Pushwoosh SDK's PushManager.sendTags (the real SDK sends tags to
   Pushwoosh's servers): told when the tags have been sent. */
package com.pushwoosh;

import java.util.Map;

public interface SendTagsListener {
    void onTagsSent(Map<String, Object> tags);
}
