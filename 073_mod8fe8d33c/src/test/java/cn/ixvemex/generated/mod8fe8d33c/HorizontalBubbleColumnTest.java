/*
 * Tests the horizontal bubble column block on a host started with false. The checks cover
 * registration under one id and the block's facing, its block entity and its ticker. They also
 * cover the per-tick work: a speed set along the facing for entities in the water, and one bubble
 * burst per water block. Every column is built at its own z, and bursts are filtered by that z, so
 * tests sharing the host and level cannot read each other's particles.
 */
package cn.ixvemex.generated.mod8fe8d33c;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import cn.ixvemex.generated.mod8fe8d33c.block.HorizontalBubbleColumnBlock;
import cn.ixvemex.generated.mod8fe8d33c.block.entity.HorizontalBubbleColumnBlockEntity;
import host.Host;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HorizontalBubbleColumnTest {
    /**
     * One id names the block, its block item and its block entity type.
     */
    static final String BLOCK = "mod_8fe8d33c:horizontal_bubble_column";
    static Host host;

    @BeforeAll
    static void start(@TempDir Path dir) {
        host = Host.start(dir, false);
    }

    /** The block facing east at 0 64 z, water at 1..3 64 z. */
    private static void column(int z) {
        // Facing east, the column runs along +x through the three water blocks at x 1 to 3.
        host.run("place " + BLOCK + " 0 64 " + z + " east");
        for (int x = 1; x <= 3; x++) {
            host.run("place minecraft:water " + x + " 64 " + z);
        }
    }

    /** The particle bursts that one tick sends along the column at that z. */
    private static List<ServerLevel.SentParticles> tickAndBursts(int z) {
        // sentParticles only grows, so its size before the tick marks where this tick's bursts
        // begin.
        List<ServerLevel.SentParticles> sent = host.player().serverLevel().sentParticles;
        int before = sent.size();
        host.run("tick 1");
        // Bursts are centred in their block, so a column at z has particles at z + 0.5; filtering
        // on that keeps out other columns.
        return sent.subList(before, sent.size()).stream().filter(p -> p.z() == z + 0.5).toList();
    }

    @Test
    void registersBlockItemAndTypeUnderOneIdAndListsTheItemInBuildingBlocks() {
        // The building_blocks tab must list this item and nothing else.
        assertEquals(List.of("Tab building_blocks: " + BLOCK), host.run("tab building_blocks"));
        ResourceLocation id = ResourceLocation.parse(BLOCK);
        assertSame(GeneratedMod.HORIZONTAL_BUBBLE_COLUMN, ((BlockItem) BuiltInRegistries.ITEM.get(id)).getBlock());
        assertNotNull(HorizontalBubbleColumnBlock.BLOCK_ENTITY_TYPE);
        assertSame(HorizontalBubbleColumnBlock.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id));
    }

    @Test
    void placedFacingThePlayersWayWithItsBlockEntityAndTicksOnlyOnTheServerForItsType() {
        // The default state faces north, yet the placement command's "west" must win over it.
        assertEquals(Direction.NORTH, GeneratedMod.HORIZONTAL_BUBBLE_COLUMN.defaultBlockState().getValue(HorizontalBubbleColumnBlock.FACING));
        assertEquals(List.of("Dev placed " + BLOCK + "[facing=west] at 0 64 40"), host.run("place " + BLOCK + " 0 64 40 west"));
        ServerLevel level = host.player().serverLevel();
        BlockPos pos = new BlockPos(0, 64, 40);
        assertSame(HorizontalBubbleColumnBlock.BLOCK_ENTITY_TYPE, ((HorizontalBubbleColumnBlockEntity) level.getBlockEntity(pos)).getType());

        BlockState state = level.getBlockState(pos);
        HorizontalBubbleColumnBlock block = (HorizontalBubbleColumnBlock) GeneratedMod.HORIZONTAL_BUBBLE_COLUMN;
        // A ticker is handed out only for a server level with the block's own entity type. A
        // client level or a foreign BlockEntityType both get null.
        assertNotNull(block.getTicker(level, state, HorizontalBubbleColumnBlock.BLOCK_ENTITY_TYPE));
        assertNull(block.getTicker(new ClientLevel(), state, HorizontalBubbleColumnBlock.BLOCK_ENTITY_TYPE));
        assertNull(block.getTicker(level, state, new BlockEntityType<>((p, s) -> null, java.util.Set.of())));
    }

    @Test
    void setsTheSpeedAlongTheFacingInEachWaterBlockUpToTheFirstOtherBlock() {
        column(0);
        host.run("goto 2 64.5 0");
        // After one tick the position moves by this motion, from (2, 64.5, 0) to (2.1, 64.4, 0.3).
        // The motion then becomes x 0.42 along east, with z cleared to 0 and y left at -0.1.
        host.player().setDeltaMovement(0.1, -0.1, 0.3);
        List<ServerLevel.SentParticles> bursts = tickAndBursts(0);
        assertEquals(List.of("Dev at (2.1, 64.4, 0.3), motion (0.42, -0.1, 0.0)"), host.run("motion"));
        // One burst for each water block, at the x centres 1.5, 2.5 and 3.5.
        assertEquals(List.of(1.5, 2.5, 3.5), bursts.stream().map(ServerLevel.SentParticles::x).toList());
        for (ServerLevel.SentParticles burst : bursts) {
            assertEquals("2 minecraft:bubble_column_up at " + burst.x() + " 64.5 0.5 spread 0.45 0.45 0.45 speed 0.0", burst.toString());
            assertSame(ParticleTypes.BUBBLE_COLUMN_UP, burst.type());
        }

        // Stone at x 2 ends the column, so only the water at x 1 still bubbles. The player at x 3
        // is past the stone and keeps zero motion.
        host.run("place minecraft:stone 2 64 0");
        host.run("goto 3 64 0");
        assertEquals(List.of(1.5), tickAndBursts(0).stream().map(ServerLevel.SentParticles::x).toList());
        assertEquals(List.of("Dev at (3.0, 64.0, 0.0), motion (0.0, 0.0, 0.0)"), host.run("motion"));
    }

    @Test
    void aRedstoneSignalStopsPushAndParticles() {
        column(10);
        // The redstone block sits beside the column's block at 0 64 10 and powers it. With power,
        // the tick sends no bursts and leaves the player's motion at zero.
        host.run("place minecraft:redstone_block 0 64 11");
        host.run("goto 1 64 10");
        assertEquals(List.of(), tickAndBursts(10));
        assertEquals(Vec3.ZERO, host.player().getDeltaMovement());
    }

    @Test
    void flyingPlayersAndEntitiesWithoutPhysicsAreLeftAlone() {
        column(20);
        host.run("join Alex");
        host.run("goto 1 64 20");
        host.run("as Dev");
        host.run("goto 2 64 20");
        ServerPlayer alex = host.server().getPlayerList().getPlayerByName("Alex");
        // A flying player and an entity with noPhysics are both skipped. Once both flags are
        // cleared, the next tick gives each of them x motion 0.42.
        alex.getAbilities().flying = true;
        host.player().noPhysics = true;
        host.run("tick 1");
        assertEquals(Vec3.ZERO, alex.getDeltaMovement());
        assertEquals(Vec3.ZERO, host.player().getDeltaMovement());

        alex.getAbilities().flying = false;
        host.player().noPhysics = false;
        host.run("tick 1");
        assertEquals(0.42, alex.getDeltaMovement().x);
        assertEquals(0.42, host.player().getDeltaMovement().x);
    }
}
