/*
 * Decides, from item tags and the DualWieldConfig lists, three things: whether an item may attack
 * from the offhand, whether its hits clear invulnerability frames, and whether a onehand item
 * blocks the other hand. Tags win over config: a deny tag beats an allow tag, which beats the
 * blacklist, which beats the whitelist. Config entries are plain item ids or '#'-prefixed tag ids,
 * and parsed results are cached in shared concurrent maps keyed by the id's string form.
 */
package cn.ixvemex.generated.mod28dd4a60;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** Resolves whether a held item is allowed to act as an active Mainhand or Offhand melee weapon. */
public final class WeaponPolicy {
    /** Weapon is allowed in OffHand */
    public static final TagKey<Item> DUAL_ALLOW = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("dual", "allow"));
    /** Weapon is denied from offhand. */
    public static final TagKey<Item> DUAL_DENY = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("dual", "deny"));

    /** Weapons have no Invulnerability Frames */
    public static final TagKey<Item> NOFRAME_ALLOW = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("noframe", "allow"));
    /** Weapons have Invulnerability Frames */
    public static final TagKey<Item> NOFRAME_DENY = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("noframe", "deny"));

    /** Marks an item that, while held, blocks attacks with the other hand. */
    public static final TagKey<Item> ONEHAND = TagKey.m_203882_(Registries.f_256913_, ResourceLocation.fromNamespaceAndPath("onehand", "true"));

    private static final ResourceLocation AIR_ID = ResourceLocation.fromNamespaceAndPath("minecraft", "air");
    /**
     * Keyed by the parsed id's string, so entries that parse to the same id share one TagKey.
     */
    private static final Map<String, TagKey<Item>> TAG_CACHE = new ConcurrentHashMap<>();
    /**
     * Holds Optional because ConcurrentHashMap cannot store null values; an empty Optional records
     * that the registry gave no item, so the lookup is not repeated.
     */
    private static final Map<String, Optional<Item>> ITEM_CACHE = new ConcurrentHashMap<>();

    private WeaponPolicy() {}

    /** Tags decide first, then the configured blacklist; an empty whitelist allows everything else. */
    public static boolean canUseInOffhand(ItemStack stack) {
        // An empty stack skips the deny tag and falls through to the allow tag and the lists.
        if (!stack.m_41619_() && stack.m_204117_(DUAL_DENY)) return false;
        if (stack.m_204117_(DUAL_ALLOW)) return true;
        if (matchesAny(stack, blacklist())) return false;

        List<? extends String> whitelist = whitelist();
        // With an empty whitelist, anything not blacklisted is allowed. With
        // ["minecraft:iron_sword"], only iron swords pass, plus items carrying the allow tag.
        return whitelist.isEmpty() || matchesAny(stack, whitelist);
    }

    /** Returns whether attacks with this weapon should remove target invulnerability frames. */
    public static boolean ignoresInvulnerabilityFrames(ItemStack weapon) {
        if (!weapon.m_41619_() && weapon.m_204117_(NOFRAME_DENY)) return false;
        if (weapon.m_204117_(NOFRAME_ALLOW)) return true;
        // Boolean.TRUE.equals makes a null config value count as false.
        return Boolean.TRUE.equals(DualWieldConfig.MELEE_IGNORE_INVULNERABILITY.get());
    }

    public static boolean isOnehand(ItemStack stack) {
        // An empty hand is never onehand, so it blocks nothing.
        return !stack.m_41619_() && stack.m_204117_(ONEHAND);
    }

    /**
     * The offhand is blocked by what the mainhand holds; mainhandBlocked below is the mirror case.
     */
    public static boolean offhandBlocked(Player player) {
        return isOnehand(player.m_21205_());
    }

    public static boolean mainhandBlocked(Player player) {
        return isOnehand(player.m_21206_());
    }

    /** Offhand can attack only with an offhand weapon when the mainhand is not onehand. */
    public static boolean canAttackWithOffhand(Player player) {
        // Both checks must pass: the offhand item must be usable there, and the mainhand must not
        // hold a onehand item.
        return canUseInOffhand(player.m_21206_()) && !offhandBlocked(player);
    }

    private static List<? extends String> whitelist() {
        List<? extends String> configured = DualWieldConfig.OFFHAND_WHITELIST.get();
        // A null list counts as empty: the whitelist then allows all, and the blacklist blocks
        // nothing.
        return configured == null ? List.of() : configured;
    }

    private static List<? extends String> blacklist() {
        List<? extends String> configured = DualWieldConfig.OFFHAND_BLACKLIST.get();
        return configured == null ? List.of() : configured;
    }

    private static boolean matchesAny(ItemStack stack, List<? extends String> entries) {
        for (String entry : entries) {
            // Null entries are skipped and surrounding spaces trimmed, so " #dual:allow " is
            // treated as "#dual:allow".
            if (entry != null && matchesEntry(stack, entry.trim())) return true;
        }

        return false;
    }

    private static boolean matchesEntry(ItemStack stack, String entry) {
        // A blank entry, for example one that was only spaces before trimming, matches nothing.
        if (entry.isEmpty()) return false;

        if (stack.m_41619_()) {
            // An empty stack can only match a plain id that parses to minecraft:air; tag entries
            // never match it.
            return entry.charAt(0) != '#' && AIR_ID.equals(ResourceLocation.m_135820_(entry));
        }

        if (entry.charAt(0) == '#') {
            // The leading '#' is dropped before parsing; an entry that does not parse is rejected,
            // not thrown on.
            ResourceLocation id = ResourceLocation.m_135820_(entry.substring(1));
            if (id == null) return false;

            TagKey<Item> tag = TAG_CACHE.computeIfAbsent(id.toString(), key -> TagKey.m_203882_(Registries.f_256913_, id));
            return stack.m_204117_(tag);
        }

        ResourceLocation id = ResourceLocation.m_135820_(entry);
        if (id == null) return false;

        Optional<Item> item = ITEM_CACHE.computeIfAbsent(id.toString(), key -> Optional.ofNullable(ForgeRegistries.ITEMS.getValue(id)));
        // An id with no registered item never matches.
        return item.isPresent() && stack.m_150930_(item.get());
    }

    private static boolean isAirEntry(String entry) {
        if (entry.regionMatches(true, 0, "air", 0, 3) && (entry.length() == 3 || entry.length() == 13 && entry.regionMatches(true, 0, "minecraft:", 0, 10) && entry.regionMatches(true, 10, "air", 0, 3))) {
            return true;
        }

        return entry.equalsIgnoreCase("minecraft:air");
    }
}
