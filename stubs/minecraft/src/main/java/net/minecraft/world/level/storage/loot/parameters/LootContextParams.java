// Stand-in for Minecraft's LootContextParams: the parameters a loot roll is given.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only some of Minecraft's parameters; others there, such as the damage source, the direct
 * attacker and the block entity, do not exist in this stub.
 */
public final class LootContextParams {
    /** The entity the loot is for (the one that died). */
    public static final LootContextParam<net.minecraft.world.entity.Entity> THIS_ENTITY = new LootContextParam<>(ResourceLocation.withDefaultNamespace("this_entity"));
    public static final LootContextParam<net.minecraft.world.entity.Entity> ATTACKING_ENTITY = new LootContextParam<>(ResourceLocation.withDefaultNamespace("attacking_entity"));
    public static final LootContextParam<net.minecraft.world.entity.player.Player> LAST_DAMAGE_PLAYER = new LootContextParam<>(ResourceLocation.withDefaultNamespace("last_damage_player"));
    public static final LootContextParam<net.minecraft.world.entity.Entity> KILLER_ENTITY = new LootContextParam<>(ResourceLocation.withDefaultNamespace("killer_entity"));
    public static final LootContextParam<Vec3> ORIGIN = new LootContextParam<>(ResourceLocation.withDefaultNamespace("origin"));
    public static final LootContextParam<BlockState> BLOCK_STATE = new LootContextParam<>(ResourceLocation.withDefaultNamespace("block_state"));
    /** The tool a block was broken with. */
    public static final LootContextParam<ItemStack> TOOL = new LootContextParam<>(ResourceLocation.withDefaultNamespace("tool"));

    private LootContextParams() {
    }
}
