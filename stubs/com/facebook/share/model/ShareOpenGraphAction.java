// Stand-in for the Facebook SDK (com.facebook.share.model.ShareOpenGraphAction): an Open Graph action
// with its type and the objects it names.
package com.facebook.share.model;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ShareOpenGraphAction {

    private final String actionType;
    private final Map<String, ShareOpenGraphObject> objects;

    ShareOpenGraphAction(Builder builder) {
        actionType = builder.actionType;
        objects = Collections.unmodifiableMap(new LinkedHashMap<String, ShareOpenGraphObject>(builder.objects));
    }

    public static final class Builder {
        private String actionType;
        private final Map<String, ShareOpenGraphObject> objects = new LinkedHashMap<String, ShareOpenGraphObject>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject value) {
            objects.put(key, value);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
