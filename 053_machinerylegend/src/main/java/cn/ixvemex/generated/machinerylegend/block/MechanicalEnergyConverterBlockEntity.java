/*
 * Block entity with no state or logic of its own. Its constructor binds it to the type held by
 * GeneratedMod.MECHANICAL_ENERGY_CONVERTER_ENTITY, so that registry entry must be resolvable
 * before any instance is created.
 */
package cn.ixvemex.generated.machinerylegend.block;

import cn.ixvemex.generated.machinerylegend.GeneratedMod;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class MechanicalEnergyConverterBlockEntity extends BlockEntity {
    public MechanicalEnergyConverterBlockEntity(final BlockPos pos, final BlockState state) {
        super(GeneratedMod.MECHANICAL_ENERGY_CONVERTER_ENTITY.get(), pos, state);
    }
}
