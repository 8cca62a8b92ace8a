/*
 * A facing block that creates a HorizontalBubbleColumnBlockEntity and ticks it on the server side
 * only. Each tick, unless method_49803 is true at its position, it walks up to MAX_REACH positions
 * along FACING. The walk stops at the first position whose state is not class_2246.field_10382. In
 * each position reached, it overwrites the horizontal velocity of entities and spawns particles.
 * GeneratedMod must assign BLOCK_ENTITY_TYPE before the ticker can be handed out.
 */
package cn.ixvemex.generated.mod8fe8d33c.block;

import cn.ixvemex.generated.mod8fe8d33c.block.entity.HorizontalBubbleColumnBlockEntity;

import com.mojang.serialization.MapCodec;

import net.minecraft.class_1297;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2382;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3218;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

public class HorizontalBubbleColumnBlock extends class_2248 implements class_2343 {
    public static final class_2753 FACING = class_2741.field_12481;
    public static final MapCodec<HorizontalBubbleColumnBlock> CODEC = method_54094(HorizontalBubbleColumnBlock::new);
    /**
     * Stays null until GeneratedMod's static block runs. The constructor of the entity and
     * method_31645 both read it.
     */
    public static @Nullable class_2591<HorizontalBubbleColumnBlockEntity> BLOCK_ENTITY_TYPE = null;

    /**
     * Counts positions in front of the block, not the block's own position, so at most 12
     * positions are pushed.
     */
    public static final int MAX_REACH = 12;
    /**
     * With offset (1,0,0), an entity's x velocity becomes 0.42 and its z velocity becomes 0.
     */
    public static final double PUSH_SPEED = 0.42D;

    public HorizontalBubbleColumnBlock(class_4970.class_2251 settings) {
        super(settings);
        // The default state carries class_2350.field_11043 until placement chooses a facing.
        this.method_9590(this.method_9564().method_11657(FACING, class_2350.field_11043));
    }

    @Override
    protected MapCodec<? extends HorizontalBubbleColumnBlock> method_53969() {
        return CODEC;
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Declaring FACING here is what lets the constructor and method_9605 set it on states.
        builder.method_11667(FACING);
    }

    @Override
    public class_2680 method_9605(class_1750 ctx) {
        // Placement replaces the default facing with ctx.method_8042().
        return super.method_9605(ctx).method_11657(FACING, ctx.method_8042());
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new HorizontalBubbleColumnBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // Returns null on the client and for any other type, including while BLOCK_ENTITY_TYPE is
        // still null, so the cast below only runs for this block's own entities.
        if (world.field_9236 || type != BLOCK_ENTITY_TYPE) {
            return null;
        }
        return (tickWorld, tickPos, tickState, blockEntity) -> tickServer(tickWorld, tickPos, tickState, (HorizontalBubbleColumnBlockEntity) blockEntity);
    }

    // Pushes entities along the facing direction through the line of matching blocks in front, unless powered.
    private static void tickServer(class_1937 world, class_2338 pos, class_2680 state, HorizontalBubbleColumnBlockEntity blockEntity) {
        // The whole tick is skipped, including particles.
        if (world.method_49803(pos)) {
            return;
        }

        class_2350 facing = state.method_11654(FACING);
        class_2382 offset = facing.method_10163();

        for (int distance = 1; distance <= MAX_REACH; distance++) {
            // Example: with offset (0,0,-1) at distance 3, this yields pos plus (0,0,-3).
            class_2338 current = pos.method_10069(offset.method_10263() * distance, offset.method_10264() * distance, offset.method_10260() * distance);
            if (!world.method_8320(current).method_27852(class_2246.field_10382)) {
                // The first non-matching position ends the walk, so matching blocks beyond a gap
                // are never reached.
                break;
            }

            // The box covers only the current position, so each entity is found once per position
            // it overlaps.
            for (class_1297 entity : world.method_18467(class_1297.class, new class_238(current))) {
                if (entity.method_31481() || entity.field_5960) {
                    continue;
                }
                // Players whose method_31549().field_7479 is true are left untouched.
                if (entity instanceof class_1657 player && player.method_31549().field_7479) {
                    continue;
                }
                class_243 vel = entity.method_18798();
                // Only x and z are replaced and y keeps its current value. For example, velocity
                // (0.1,-0.2,0.3) with offset (0,0,-1) becomes (0,-0.2,-0.42), and any y component
                // of offset is ignored.
                entity.method_18800(offset.method_10263() * PUSH_SPEED, vel.field_1351, offset.method_10260() * PUSH_SPEED);
                entity.field_6037 = true;
            }

            // Narrowing to class_3218 is required for method_14199. Two particles are spawned at
            // the center of each position reached, offset +0.5 on each axis.
            if (world instanceof class_3218 serverWorld) {
                serverWorld.method_14199(class_2398.field_11238,
                        current.method_10263() + 0.5D, current.method_10264() + 0.5D, current.method_10260() + 0.5D,
                        2, 0.45D, 0.45D, 0.45D, 0.0D);
            }
        }
    }
}
