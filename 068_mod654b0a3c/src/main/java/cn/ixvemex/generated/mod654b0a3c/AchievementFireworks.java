/*
 * Listens for advancements being earned and, when the advancement's namespace matches the mod id
 * and the earner is a server player, spawns seven firework rockets in a ring around that player
 * and sends them a translated message. celebrate gives each rocket a position from a randomized
 * angle and radius. It lifts that position to the local surface and caps it below the build limit.
 * rainbowRocket builds the item stack each rocket carries from the two shared colour arrays.
 */
package cn.ixvemex.generated.mod654b0a3c;

import it.unimi.dsi.fastutil.ints.IntList;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.projectile.FireworkRocketEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.FireworkExplosion;
import net.minecraft.world.item.component.Fireworks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.AdvancementEvent;

/**
 * 玩家达成本模组命名空间下的成就后，在其周围放一圈彩虹烟花。
 * <p>
 * 出生点按圆周分布在玩家周围，高度取高度图地表以上，且不超过限高；
 * 距玩家过近的一发整体抬高。
 */
@EventBusSubscriber(modid = ChainMinerMod.MOD_ID)
public final class AchievementFireworks {

    /** 七色：红橙金绿蓝靛紫。 */
    private static final int[] RAINBOW      = {
            0xFF4D4D, 0xFF9F1A, 0xFFE74C, 0x58D68D, 0x45B7D1, 0x5C7CFA, 0xB04CD1
    };
    /** 渐变色：主色的反向顺序。 */
    private static final int[] RAINBOW_FADE = {
            0xB04CD1, 0x5C7CFA, 0x45B7D1, 0x58D68D, 0xFFE74C, 0xFF9F1A, 0xFF4D4D
    };

    /** 每次庆祝发射的烟花数。 */
    private static final int SHOTS = 7;

    /** 出生点与玩家的最小距离平方（7 格），更近则整体抬高。 */
    private static final double SAFE_DISTANCE_SQ = 7.0 * 7.0;

    /**
     * Holds only static handlers and helpers, so it is never instantiated.
     */
    private AchievementFireworks() {
    }

    /** 玩家获得本模组的成就即放烟花；非玩家实体忽略。 */
    @SubscribeEvent
    public static void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
        ResourceLocation id = event.getAdvancement().id();
        // The literal is the same string as ChainMinerMod.MOD_ID, so advancements from any other
        // namespace are ignored; a null id is checked first.
        if (id == null || !"better_chain_destruction_north_grass".equals(id.getNamespace())) return;
        if (event.getEntity() instanceof ServerPlayer player) {
            celebrate(player);
        }
    }

    /** 在玩家周围生成一圈彩虹烟花，并发送提示消息。 */
    public static void celebrate(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        if (level == null) return;

        RandomSource rnd = level.getRandom();
        Vec3 center = player.position();
        // Spawn heights are capped 12 blocks below the build limit, for example 308 when the limit
        // is 320.
        double maxY = level.getMaxBuildHeight() - 12.0;

        for (int i = 0; i < SHOTS; i++) {
            // 按圆周均分角度并加随机偏移，高度取该点地表以上，且不超过限高。
            double angle = Math.PI * 2.0 * (i + rnd.nextDouble() * 0.7) / SHOTS;
            // The horizontal radius lies between 7.5 and 11 blocks.
            double horiz = 7.5 + rnd.nextDouble() * 3.5;
            double x = center.x + Math.cos(angle) * horiz;
            double z = center.z + Math.sin(angle) * horiz;
            int surfaceY = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING,
                    new BlockPos(Mth.floor(x), 0, Mth.floor(z))).getY();
            // Height is the higher of 1.2 above the player and 1 above the topmost motion-blocking
            // block in that column: a player at y 64 beside a surface at 70 gives 71.
            double y = Math.max(center.y + 1.2, surfaceY + 1.0);
            if (y > maxY) y = maxY;
            Vec3 spawn = new Vec3(x, y, z);
            // 离玩家太近的一发整体抬高 6 格。
            if (spawn.distanceToSqr(center) < SAFE_DISTANCE_SQ) {
                spawn = spawn.add(0, 6.0, 0);
            }
            FireworkRocketEntity rocket = new FireworkRocketEntity(
                    level, player, spawn.x, spawn.y, spawn.z, rainbowRocket(rnd));
            // 关闭物理，烟花穿过方块上升。
            rocket.noPhysics = true;
            level.addFreshEntity(rocket);
        }

        player.displayClientMessage(Component.translatable("msg.chainminer.fireworks")
                .withStyle(ChatFormatting.LIGHT_PURPLE), false);
    }

    /** 一枚彩虹烟花：大圆球，随机再叠一枚星形；飞行时长 0 或 1。 */
    private static ItemStack rainbowRocket(RandomSource rnd) {
        ItemStack stack = new ItemStack(Items.FIREWORK_ROCKET);
        List<FireworkExplosion> explosions = new ArrayList<>();
        // The large ball always fades from the rainbow to its reverse, with trail and twinkle; on
        // a coin flip a star is added that swaps the two arrays and has no twinkle.
        explosions.add(explosion(FireworkExplosion.Shape.LARGE_BALL,
                RAINBOW, RAINBOW_FADE, true, true));
        if (rnd.nextBoolean()) {
            explosions.add(explosion(FireworkExplosion.Shape.STAR,
                    RAINBOW_FADE, RAINBOW, true, false));
        }
        stack.set(DataComponents.FIREWORKS, new Fireworks(rnd.nextInt(2), explosions));
        return stack;
    }

    private static FireworkExplosion explosion(FireworkExplosion.Shape shape, int[] colors,
                                               int[] fade, boolean trail, boolean twinkle) {
        return new FireworkExplosion(shape,
                IntList.of(colors), IntList.of(fade), trail, twinkle);
    }
}
