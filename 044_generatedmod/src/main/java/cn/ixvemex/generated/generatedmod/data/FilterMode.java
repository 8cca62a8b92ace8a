/*
 * Defines three filter modes for rules that match string ids. Each mode has a lowercase id, which
 * CODEC uses for serialization, and a translation key. next() cycles through the modes in a fixed
 * order, and allows() decides whether an id passes.
 */
package cn.ixvemex.generated.generatedmod.data;

import com.mojang.serialization.Codec;

import java.util.Collection;

public enum FilterMode {
    NONE("none", "filter_mode.none"),
    BLACKLIST("blacklist", "filter_mode.blacklist"),
    WHITELIST("whitelist", "filter_mode.whitelist");

    /**
     * Decoding goes through fromId, so an unknown string becomes NONE instead of failing, and a
     * string in other letter cases matches its mode.
     */
    public static final Codec<FilterMode> CODEC = Codec.STRING.xmap(FilterMode::fromId, FilterMode::id);

    private final String id;
    private final String displayName;

    FilterMode(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    public String translationKey() {
        return displayName;
    }

    public FilterMode next() {
        return switch (this) {
            case NONE -> BLACKLIST;
            case BLACKLIST -> WHITELIST;
            case WHITELIST -> NONE;
        };
    }

    /**
     * NONE passes every id. BLACKLIST passes an id only when entries lacks it, and WHITELIST only
     * when entries contains it, so an empty whitelist rejects everything.
     */
    public boolean allows(String id, Collection<String> entries) {
        return switch (this) {
            case NONE -> true;
            case BLACKLIST -> !entries.contains(id);
            case WHITELIST -> entries.contains(id);
        };
    }

    public static FilterMode fromId(String id) {
        if (id != null) {
            for (FilterMode mode : values()) {
                if (mode.id.equalsIgnoreCase(id)) {
                    return mode;
                }
            }
        }
        return NONE;
    }
}
