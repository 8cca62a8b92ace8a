/*
 * Grants the mod's advancements to server-side players, using a criterion string that is also the
 * advancement path in the stardust namespace. Callers pass one of the constants below. award skips
 * client-side players and ids with no matching advancement. awardLevelAdvancements grants every
 * level milestone the player has reached, and awardNearby passes one criterion to each server
 * player in a box around a block.
 */
package cn.ixvemex.generated.stardust;

import net.minecraft.advancements.Advancement;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class AdvancementHelper {
    /**
     * Each constant becomes the id stardust:<constant> in award, so it must match both an
     * advancement's path and the name of that advancement's criterion.
     */
    public static final String STARDUST_ROOT = "stardust";
    public static final String COLLECT_FLUFF = "collect_fluff";
    public static final String COVER_IRON = "cover_iron";
    public static final String SMELT_STAR_IRON = "smelt_star_iron";
    public static final String CRAFT_STAR_FURNACE = "craft_star_furnace";
    public static final String TRANSFORM_WORKBENCH = "transform_workbench";
    public static final String DRINK_PURE_MIXTURE = "drink_pure_mixture";
    public static final String MIRROR_STAR_WATER = "mirror_star_water";
    public static final String STARDUST_GIFT = "stardust_gift";
    public static final String STAR_ARTISAN = "star_artisan";
    public static final String FORGE_YOURSELF = "forge_yourself";
    public static final String STAR_ASCENSION = "star_ascension";
    public static final String LEVEL_3 = "level_3";
    public static final String LEVEL_5 = "level_5";
    public static final String LEVEL_7 = "level_7";
    public static final String LEVEL_9 = "level_9";
    public static final String LEVEL_MAX = "level_max";
    public static final String LINK_STARS = "link_stars";
    public static final String DUST_SELF_CHARGE = "dust_self_charge";
    public static final String FAREWELL_HELLO = "farewell_hello";
    public static final String SKILL_MASTERY = "skill_mastery";
    public static final String STARDUST_EXHAUSTED = "stardust_exhausted";

    private AdvancementHelper() {
    }

    /**
     * Milestones are cumulative: a level-7 mage gets LEVEL_3, LEVEL_5 and LEVEL_7 in one call, so
     * one call covers any milestones skipped by earlier calls. LEVEL_MAX needs level 11 or more.
     */
    public static void awardLevelAdvancements(Player player) {
        if (!(player instanceof ServerPlayer) || !StardustData.isMage(player)) {
            return;
        }

        int level = StardustData.level(player);
        if (level >= 3) {
            award(player, LEVEL_3);
        }
        if (level >= 5) {
            award(player, LEVEL_5);
        }
        if (level >= 7) {
            award(player, LEVEL_7);
        }
        if (level >= 9) {
            award(player, LEVEL_9);
        }
        if (level >= 11) {
            award(player, LEVEL_MAX);
        }
    }

    public static void award(Player player, String criterion) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        // Each advancement uses its own name as its single criterion
        ResourceLocation id = new ResourceLocation("stardust", criterion);
        Advancement advancement = serverPlayer.f_8924_.m_129889_().m_136041_(id);
        // An id with no loaded advancement comes back as null and is skipped without error.
        if (advancement != null) {
            serverPlayer.m_8960_().m_135988_(advancement, criterion);
        }
    }

    /**
     * Does nothing on a client level, so callers may call it from shared code.
     */
    public static void awardNearby(Level level, BlockPos pos, String criterion) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // The search box is built from the single block at pos and widened by 2.0, so players must
        // be close to the block.
        for (ServerPlayer player : serverLevel.m_45976_(ServerPlayer.class, new AABB(pos).m_82400_(2.0))) {
            award(player, criterion);
        }
    }
}
