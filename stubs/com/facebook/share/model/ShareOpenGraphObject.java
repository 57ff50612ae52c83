// Stand-in for the Facebook SDK (com.facebook.share.model.ShareOpenGraphObject): an Open Graph object
// as a map of properties.
package com.facebook.share.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ShareOpenGraphObject {

    private final Map<String, String> properties;

    ShareOpenGraphObject(Builder builder) {
        properties = Collections.unmodifiableMap(new LinkedHashMap<String, String>(builder.properties));
    }

    public static final class Builder {
        private final Map<String, String> properties = new LinkedHashMap<String, String>();

        public Builder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(this);
        }
    }
}
