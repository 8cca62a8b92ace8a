/*
 * Selects which item tags count as categories, and tests whether two stacks share one. Every
 * public query passes each tag of a stack through allowed, which applies the configured namespace
 * list and blacklist. Both lists are read from MaidGapConfig on each check. They are turned into
 * lowercase sets only when the config hands back a different list object.
 */
package cn.ixvemex.generated.maidbettergap.gap;

import cn.ixvemex.generated.maidbettergap.MaidGapConfig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** Tag-based "same category" matching. */
public final class TagMatcher {

    private TagMatcher() {}

    /** Category tags after the namespace / blacklist filters. */
    public static List<TagKey<Item>> categoryTags(ItemStack stack) {
        List<TagKey<Item>> out = new ArrayList<>();
        // Returns an empty list when m_41619_ holds for the stack; otherwise allowed tags keep the
        // order m_204131_ yields them in.
        if (stack.m_41619_()) return out;
        stack.m_204131_().forEach(key -> {
            if (allowed(key.f_203868_())) out.add(key);
        });
        return out;
    }

    public static List<ResourceLocation> categoryTagIds(ItemStack stack) {
        List<ResourceLocation> out = new ArrayList<>();
        if (stack.m_41619_()) return out;
        stack.m_204131_().forEach(key -> {
            if (allowed(key.f_203868_())) out.add(key.f_203868_());
        });
        // Unlike categoryTags, the ids are sorted with compareNamespaced, so callers get the same
        // order on every call whatever the tag iteration order.
        out.sort(ResourceLocation::compareNamespaced);
        return out;
    }

    /** True when {@code a} and {@code b} share at least one allowed category tag. */
    public static boolean sharesCategory(ItemStack a, ItemStack b) {
        Set<TagKey<Item>> set = tagSet(a);
        // Tags of b are not filtered here: set already holds only the allowed tags of a, so any
        // hit is an allowed tag. An empty set, or a stack b for which m_41619_ holds, gives false.
        if (set.isEmpty() || b.m_41619_()) return false;
        return b.m_204131_().anyMatch(set::contains);
    }

    public static Set<TagKey<Item>> tagSet(ItemStack stack) {
        Set<TagKey<Item>> set = new HashSet<>();
        if (!stack.m_41619_()) stack.m_204131_().forEach(k -> {
            if (allowed(k.f_203868_())) set.add(k);
        });
        return set;
    }

    public static TagKey<Item> key(ResourceLocation id) {
        return TagKey.m_203882_(Registries.f_256913_, id);
    }

    private static List<? extends String> nsRaw;
    private static Set<String> nsSet = Set.of();
    private static Set<String> namespaces() {
        List<? extends String> raw = MaidGapConfig.TAG_MATCH_NAMESPACES.get();
        // This is an identity check, not equals: the set is rebuilt only when the config returns
        // another list object, so an unchanged config costs one reference compare per tag. While
        // raw stays null, the cached empty set is kept.
        if (raw != nsRaw) {
            nsRaw = raw;
            nsSet = lowerSet(raw);
        }
        return nsSet;
    }

    private static List<? extends String> blRaw;
    private static Set<String> blSet = Set.of();
    private static Set<String> blacklist() {
        List<? extends String> raw = MaidGapConfig.TAG_MATCH_BLACKLIST.get();
        if (raw != blRaw) {
            blRaw = raw;
            blSet = lowerSet(raw);
        }
        return blSet;
    }

    private static Set<String> lowerSet(List<? extends String> raw) {
        if (raw == null || raw.isEmpty()) return Set.of();
        Set<String> out = new HashSet<>();
        for (String s : raw) {
            if (s == null) continue;
            // For example " Forge " becomes "forge"; null entries and entries that are blank after
            // trimming are dropped.
            String t = s.trim().toLowerCase(Locale.ROOT);
            if (!t.isEmpty()) out.add(t);
        }
        return out;
    }

    private static boolean allowed(ResourceLocation tag) {
        Set<String> ns = namespaces();
        // An empty namespace set lets every namespace through. Otherwise the tag's namespace must
        // appear as is in the lowercased set, and the full id, such as forge:ingots/iron, must not
        // be in the blacklist.
        if (!ns.isEmpty() && !ns.contains(tag.m_135827_())) return false;
        return !blacklist().contains(tag.toString());
    }
}
