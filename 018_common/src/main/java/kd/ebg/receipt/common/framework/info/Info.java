/*
 * Immutable, insertion-ordered map of details, assembled through Builder.withDetail and frozen by
 * build.
 */
package kd.ebg.receipt.common.framework.info;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 框架信息：由各 {@link InfoContributor} 填入的明细
 */
public final class Info {

    private final Map<String, Object> details;

    private Info(Builder builder) {
        // Copies the builder content into a new LinkedHashMap before wrapping it as unmodifiable.
        // Later withDetail calls on the same builder therefore leave a built Info unchanged, while
        // the values themselves are shared.
        this.details = Collections.unmodifiableMap(new LinkedHashMap<>(builder.content));
    }

    public Map<String, Object> getDetails() {
        return details;
    }

    public static class Builder {

        private final Map<String, Object> content = new LinkedHashMap<>();

        public Builder withDetail(String key, Object value) {
            // A repeated key replaces the earlier value but keeps its first position, because
            // LinkedHashMap keeps insertion order on put.
            content.put(key, value);
            return this;
        }

        public Info build() {
            return new Info(this);
        }
    }
}
