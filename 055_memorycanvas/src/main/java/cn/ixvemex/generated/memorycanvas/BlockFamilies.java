/*
 * Groups block ids into families that share one texture key. The families are built once in the
 * static initializer and held in two lookup maps, one by block id and one by texture key.
 * Registration keeps the first mapping it sees for a texture or a block, so a block listed under
 * two textures stays in its first family. Callers can look up a block's family or its single
 * texture key, or test that key through a supplied predicate. All collections handed out are
 * read-only.
 */
package cn.ixvemex.generated.memorycanvas;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * 按共用的原版贴图给方块分组（纯数据）：同一族的方块绑定同一个贴图 key。
 * <p>
 * 色块：
 * <ul>
 *   <li>羊毛与地毯共用 {@code &lt;color&gt;_wool.png}；</li>
 *   <li>床 / 潜影盒每个颜色一张原版贴图；旗帜全部共用 {@code banner_base.png}。</li>
 * </ul>
 * 成员以方块 id 字符串登记。
 */
public final class BlockFamilies {

    private BlockFamilies() {}

    /**
     * These sixteen colour names drive every dyed loop below. Their order sets the registration
     * order, and so decides which entry is kept if two registrations ever collide.
     */
    private static final String[] DYE_COLORS = {
        "white",       "orange",     "magenta",    "light_blue",
        "yellow",      "lime",       "pink",       "gray",
        "light_gray",  "cyan",       "purple",     "blue",
        "brown",       "green",      "red",        "black"
    };

    /** 一个绑原版同一张贴图的方块族 */
    public record Family(String textureKey, Set<String> blocks) {}

    // 方块 id -> 其所属 family
    private static final Map<String, Family> BY_BLOCK = new HashMap<>();
    // textureKey -> family
    private static final Map<String, Family> BY_TEXTURE = new HashMap<>();

    static {
        // 羊毛 + 地毯：同色 -> <color>_wool.png
        for (String c : DYE_COLORS) {
            // Each colour gives one two-member family. For example, "red" yields the key
            // minecraft:textures/block/red_wool.png with members red_wool and red_carpet.
            register("minecraft:textures/block/" + c + "_wool.png",
                c + "_wool", c + "_carpet");
        }

        // 床：每个颜色各绑自己那张 <color>_bed.png，各自成组
        for (String c : DYE_COLORS) {
            register("minecraft:textures/block/" + c + "_bed.png", c + "_bed");
        }

        // 旗帜：16 色站立/墙挂旗帜与基础款 banner / wall_banner 共用 banner_base.png -> 同一组
        List<String> banners = new ArrayList<>();
        // The banner family collects 16 coloured standing banners, plain banner, 16 coloured wall
        // banners and wall_banner: 34 ids, all under one key.
        for (String c : DYE_COLORS) banners.add(c + "_banner");
        banners.add("banner");
        for (String c : DYE_COLORS) banners.add(c + "_wall_banner");
        banners.add("wall_banner");
        register("minecraft:textures/entity/banner_base.png", banners.toArray(new String[0]));

        // 潜影盒：16 变体各绑自己的 shulker_<color>.png；原型（不染色）单独一组
        register("minecraft:textures/entity/shulker/shulker.png", "shulker_box");
        for (String c : DYE_COLORS) {
            register("minecraft:textures/entity/shulker/shulker_" + c + ".png",
                c + "_shulker_box");
        }

        // 木材：每种木头的整套木制件同绑 <wood>_planks.png
        String[] woodSuffixes = {"planks", "button", "pressure_plate",
            "fence", "fence_gate", "stairs", "slab"};
        String[] woods = {
            "oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "pale_oak",
            "mangrove", "cherry", "bamboo", "crimson", "warped"
        };
        for (String w : woods) {
            List<String> members = new ArrayList<>();
            for (String s : woodSuffixes) {
                // Every suffix is joined as wood + "_" + suffix, so "oak" gives oak_planks,
                // oak_button, oak_pressure_plate, oak_fence, oak_fence_gate, oak_stairs and
                // oak_slab. That is seven members for each of the twelve woods.
                members.add(s.equals("planks") ? w + "_planks" : w + "_" + s);
            }
            register("minecraft:textures/block/" + w + "_planks.png", members.toArray(new String[0]));
        }
    }

    private static void register(String textureKey, String... blocks) {
        // Copying into a LinkedHashSet collapses duplicate ids while keeping their order, and the
        // result is wrapped read-only. List.of rejects a null id, so a null member would throw
        // while the class initialises.
        Family f = new Family(textureKey, Collections.unmodifiableSet(new LinkedHashSet<>(List.of(blocks))));
        // 贴图或方块已被登记时保留第一次的登记
        BY_TEXTURE.putIfAbsent(textureKey, f);
        for (String b : blocks) {
            BY_BLOCK.putIfAbsent(b, f);
        }
    }

    /** 方块所属的族；未在族内则为 null。 */
    public static Family familyOfBlock(String blockId) {
        // A null id returns null before the map is consulted.
        if (blockId == null) return null;
        return BY_BLOCK.get(blockId);
    }

    public static Family familyOfTexture(String textureKey) {
        if (textureKey == null) return null;
        return BY_TEXTURE.get(textureKey);
    }

    /**
     * 方块所属族的贴图 key 列表：族由单一 {@link Family#textureKey()} 定义，因此最多一项；
     * 不在族内则为空列表。
     */
    public static List<String> textureKeysForBlock(String blockId) {
        Family f = familyOfBlock(blockId);
        // The list always has zero or one entry, since a family carries exactly one texture key.
        return f == null ? List.of() : List.of(f.textureKey());
    }

    /**
     * 方块所属族的贴图是否已绘制（由 {@code isDrawn} 判定）；不在族内返回 false。
     */
    public static boolean familyDrawn(String blockId, Predicate<String> isDrawn) {
        Family f = familyOfBlock(blockId);
        // The predicate is called only when the block has a family, so for unknown blocks it is
        // never invoked.
        return f != null && isDrawn.test(f.textureKey());
    }

    /** 族总数（= {@link #BY_TEXTURE} 大小） */
    public static int familyCount() {
        // This counts distinct texture keys. Two registrations sharing a key count once.
        return BY_TEXTURE.size();
    }

    /**
     * 全部族成员的方块 id（{@link #BY_BLOCK} 的键），只读视图。
     */
    public static Set<String> allBlocksInFamilies() {
        // This is a read-only view over the live key set. register is called only from the static
        // block, so the set does not change after class initialisation.
        return Collections.unmodifiableSet(BY_BLOCK.keySet());
    }
}
