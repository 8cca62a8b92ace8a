/*
 * Registers a boolean game rule, defaulting to true, once per JVM and keeps its key in a static
 * field. isTerrainDestructionAllowed reads that rule, and canShatter and canScorchFloor both pass
 * through it before checking the block. isProtectedTechnicalBlock ignores the rule. Until init
 * runs, the key stays null and destruction counts as allowed.
 */
package cn.ixvemex.generated.mod47ef859b;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * 宝具破坏类共用的 GameRule。
 *
 * <p>玩家用 {@code /gamerule noblePhantasmTerrainDestruction false} 可关掉宝具的
 * 地形破坏。初始值 true。
 */
public final class NoblePhantasmDestruction {

    public static final String GAMERULE_NAME = "noblePhantasmTerrainDestruction";

    /**
     * Volatile so that reads outside the synchronized init see the key once it is set; the field
     * is null before init.
     */
    private static volatile GameRules.Key<GameRules.BooleanValue> ruleTerrainDestruction;

    private NoblePhantasmDestruction() {}

    /** 注册 GameRule；已注册时不做任何事。 */
    public static synchronized void init() {
        // The null check inside the synchronized method makes repeated or concurrent init calls do
        // nothing after the first.
        if (ruleTerrainDestruction == null) {
            ruleTerrainDestruction =
                    GameRules.register(
                            GAMERULE_NAME,
                            GameRules.Category.MISC,
                            GameRules.BooleanValue.create(true));
        }
    }

    /**
     * Returns null if init has not run yet.
     */
    public static GameRules.Key<GameRules.BooleanValue> ruleKey() {
        return ruleTerrainDestruction;
    }

    /**
     * 地形破坏是否允许。level 为 null 时不允许；GameRule 尚未注册时视为允许。
     */
    public static boolean isTerrainDestructionAllowed(Level level) {
        if (level == null) {
            return false;
        }
        // Copied into a local so the null check and the rule lookup use the same value.
        GameRules.Key<GameRules.BooleanValue> key = ruleTerrainDestruction;
        // With a null key this returns true without reading the level's rules.
        return key == null || level.getGameRules().getBoolean(key);
    }

    /** 方块能否被击碎：需允许地形破坏且非空气；基岩可碎，其余要求硬度非负。 */
    public static boolean canShatter(ServerLevel level, BlockPos pos, BlockState state) {
        if (!isTerrainDestructionAllowed(level) || state.isAir()) {
            return false;
        }
        // Bedrock is checked before hardness because its destroy speed is negative and would fail
        // the test below.
        if (state.is(Blocks.BEDROCK)) {
            return true;
        }
        // Zero-hardness blocks pass the ≥ 0 test, while unbreakable blocks with negative hardness
        // fail it.
        return state.getDestroySpeed(level, pos) >= 0.0F;
    }

    /** 地面能否被灼烧：需允许地形破坏且为实心方块；基岩或硬度非负的方块可以。 */
    public static boolean canScorchFloor(ServerLevel level, BlockPos pos, BlockState state) {
        if (!isTerrainDestructionAllowed(level)) {
            return false;
        }
        // Air is not solid, so isSolid already excludes it without a separate air check.
        return state.isSolid()
                && (state.is(Blocks.BEDROCK) || state.getDestroySpeed(level, pos) >= 0.0F);
    }

    /** 非空气、非基岩且硬度为负（不可破坏）的方块。 */
    public static boolean isProtectedTechnicalBlock(
            ServerLevel level, BlockPos pos, BlockState state) {
        // This is the complement of canShatter's block test for non-air blocks: bedrock shatters
        // and is not protected, while any other negative-hardness block is protected and cannot
        // shatter.
        return !state.isAir() && !state.is(Blocks.BEDROCK) && state.getDestroySpeed(level, pos) < 0.0F;
    }
}
