package cn.ixvemex.generated.seobj28seseseses.logic;

import cn.ixvemex.generated.seobj28seseseses.data.SeEntry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * 从单把刀子里解析出 SE 列表，同 id 的条目合并并取较高等级。
 *
 * <p>来源：
 * <ol>
 *     <li>扩展 SE —— {@link SlashBladeBridge#specialEffects(ItemStack)} 返回的
 *         ResourceLocation。</li>
 *     <li>NBT 里直接列出的 SpecialEffects / SEnchants / SeList /
 *         se_list / special_effects / SpecialEffectList。</li>
 *     <li>NBT 里的单值字段（SpecialEffectType / SEType / SeType / se_type）。</li>
 *     <li>嵌套状态 SE —— bladeState / SlashBladeState / slashblade_state 子 Compound
 *         里的同样两类字段。</li>
 *     <li>附魔化 SE —— {@code id} 路径匹配 SE 模式的附魔。</li>
 * </ol>
 *
 * <p>显示名：扩展 SE 用 {@code SlashBladeBridge.displayName}；其余依次取
 * {@code se.<ns>.<path>} 翻译键、Forge Registry 中的 Enchantment 名、路径下划线转空格。
 */
public final class SeResolver {

    private static final String[] SE_LIST_KEYS = {
            "SpecialEffects", "SEnchants", "SeList", "se_list", "special_effects", "SpecialEffectList"
    };
    private static final String[] SE_STRING_KEYS = {
            "SpecialEffectType", "SEType", "SeType", "se_type"
    };
    private static final String[] STATE_KEYS = {
            "bladeState", "SlashBladeState", "slashblade_state"
    };

    /**
     * Results are keyed by lowercased id; LinkedHashMap keeps the first-seen order of sources.
     */
    public static List<SeEntry> of(ItemStack stack) {
        LinkedHashMap<String, SeEntry> map = new LinkedHashMap<>();
        // An empty stack yields an empty, mutable list.
        if (stack.isEmpty()) return new ArrayList<>();

        // 1) 扩展 SE（无需通过 NBT，直接走 SlashBladeBridge）
        for (ResourceLocation rl : SlashBladeBridge.specialEffects(stack)) {
            // Bridge effects enter at level 1. A later NBT or enchantment entry with the same id
            // can raise the level but never lower it.
            merge(map, rl.toString().toLowerCase(Locale.ROOT), SlashBladeBridge.displayName(rl), 1);
        }

        // 2) 顶层 + 嵌套状态 NBT SE
        CompoundTag root = stack.getTag();
        collectFromTags(map, root);
        if (root != null) {
            for (String stateKey : STATE_KEYS) {
                // Only compound-typed state keys are read; a state key holding another tag type is
                // skipped.
                if (root.contains(stateKey, Tag.TAG_COMPOUND)) {
                    collectFromTags(map, root.getCompound(stateKey));
                }
            }
        }

        // 3) 附魔化 SE
        try {
            ListTag ench = stack.getEnchantmentTags();
            for (int i = 0; i < ench.size(); i++) {
                Tag t = ench.get(i);
                if (!(t instanceof CompoundTag c)) continue;
                String idStr = readIdString(c);
                int lvl = c.getInt("lvl");
                // Enchantments without a string id or with level 0 or below are ignored.
                if (idStr == null || lvl <= 0) continue;
                ResourceLocation rl = toLocation(idStr);
                if (rl == null || !isSeEnchantmentPath(rl.getPath())) continue;
                addEntry(map, rl, lvl);
            }
        } catch (Exception ignored) {
        }

        return new ArrayList<>(map.values());
    }

    /** 聚合多把刀的 SE 列表。{@code sumSameName} 为 true 时同名累加等级，否则取较高等级。 */
    public static Collection<SeEntry> aggregate(Collection<List<SeEntry>> perBlade, boolean sumSameName) {
        LinkedHashMap<String, SeEntry> map = new LinkedHashMap<>();
        for (List<SeEntry> list : perBlade) {
            for (SeEntry e : list) {
                merge(map, e.id, e.display, e.level, sumSameName);
            }
        }
        return map.values();
    }

    /** 生成 SE 集 + 等级的字符串签名，用于变更检测。 */
    public static String signature(Collection<SeEntry> agg) {
        List<String> parts = new ArrayList<>();
        for (SeEntry e : agg) parts.add(e.id + ":" + e.level);
        parts.sort(Comparator.naturalOrder());
        return String.join(",", parts);
    }

    /* ---------------- 内部 ---------------- */

    private static void collectFromTags(LinkedHashMap<String, SeEntry> map, CompoundTag tag) {
        if (tag == null) return;
        for (String key : SE_LIST_KEYS) {
            // List keys holding a non-list tag are skipped; the type check makes the cast below
            // hold.
            if (!tag.contains(key, Tag.TAG_LIST)) continue;
            // 直接取列表本身，元素可以是 Compound 也可以是字符串
            ListTag list = (ListTag) tag.get(key);
            for (int i = 0; i < list.size(); i++) {
                Tag entry = list.get(i);
                if (entry instanceof CompoundTag c) {
                    // Name fields are tried in order; a blank result is dropped later in
                    // addLocationLike.
                    String name = firstNonEmpty(c.getString("name"), c.getString("id"),
                            c.getString("se"), c.getString("SE"), c.getString("effect"));
                    int lvl = firstPositiveInt(c, "level", "lvl", "Level", "value");
                    // A compound with no positive level field counts as level 1.
                    if (lvl <= 0) lvl = 1;
                    addLocationLike(map, name, lvl);
                } else if (entry != null && !entry.getAsString().isBlank()) {
                    // Non-compound entries are read through their string form, so a string tag
                    // gives its raw text.
                    addLocationLike(map, entry.getAsString(), 1);
                }
            }
        }
        for (String key : SE_STRING_KEYS) {
            if (!tag.contains(key, Tag.TAG_STRING)) continue;
            addLocationLike(map, tag.getString(key), 1);
        }
    }

    private static void addLocationLike(LinkedHashMap<String, SeEntry> map, String raw, int lvl) {
        // Blank names or non-positive levels add nothing.
        if (raw == null || raw.isBlank() || lvl <= 0) return;
        ResourceLocation rl = toLocation(raw.trim());
        // Text that does not parse as a resource location is dropped.
        if (rl == null) return;
        addEntry(map, rl, lvl);
    }

    private static int firstPositiveInt(CompoundTag c, String... keys) {
        for (String key : keys) {
            // Only numeric tags are accepted; keys holding a zero or negative value fall through
            // to the next key.
            if (!c.contains(key, Tag.TAG_ANY_NUMERIC)) continue;
            int v = c.getInt(key);
            if (v > 0) return v;
        }
        return 0;
    }

    private static String firstNonEmpty(String... values) {
        for (String v : values) if (v != null && !v.isBlank()) return v;
        return "";
    }

    public static boolean isSeEnchantmentPath(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        // Example: "se_fire", "blade_se" and "my_special_effect_x" match; "sense" does not.
        return p.equals("se")
                || p.startsWith("se_")
                || p.endsWith("_se")
                || p.contains("special_effect");
    }

    private static String readIdString(CompoundTag c) {
        if (c.contains("id", Tag.TAG_STRING)) return c.getString("id");
        return null;
    }

    private static ResourceLocation toLocation(String s) {
        if (s == null || s.isBlank()) return null;
        return ResourceLocation.tryParse(s.trim());
    }

    private static void addEntry(LinkedHashMap<String, SeEntry> map, ResourceLocation rl, int lvl) {
        String display = seDisplayName(rl);
        merge(map, rl.toString().toLowerCase(Locale.ROOT), display, lvl);
    }

    /** 获取 SE 的友好显示名：lang key 命中 → Registry → path 下划线替代空格。 */
    private static String seDisplayName(ResourceLocation rl) {
        // The translation key is used only if it resolves to text other than the key itself.
        String key = "se." + rl.getNamespace() + "." + rl.getPath();
        try {
            Component t = Component.translatable(key);
            String s = t.getString();
            if (s != null && !s.isBlank() && !s.equals(key)) return s;
        } catch (Exception ignored) {
        }
        try {
            Enchantment e = ForgeRegistries.ENCHANTMENTS.getValue(rl);
            if (e != null) {
                // The name is taken at level 1, for use as a display name.
                String s = e.getFullname(1).getString();
                if (s != null && !s.isBlank()) return s;
            }
        } catch (Exception ignored) {
        }
        return pretty(rl.getPath());
    }

    private static void merge(LinkedHashMap<String, SeEntry> map, String key, String display, int lvl) {
        merge(map, key, display, lvl, false);
    }

    private static void merge(LinkedHashMap<String, SeEntry> map, String key, String display, int lvl, boolean sum) {
        SeEntry old = map.get(key);
        if (old == null) {
            map.put(key, new SeEntry(key, display, lvl));
        } else if (sum) {
            // Summing has no cap, so large counts can overflow int.
            old.level += lvl;                  // 累加等级
        } else if (lvl > old.level) {
            old.level = lvl;                   // 取较高等级
        }
    }

    private static String pretty(String path) {
        return path.replace('_', ' ');
    }

    private SeResolver() {}
}
