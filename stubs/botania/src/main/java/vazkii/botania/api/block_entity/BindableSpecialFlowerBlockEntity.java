// Stand-in for Botania's BindableSpecialFlowerBlockEntity: a flower bound to a mana block of type T
// (binding is the wand's), with its colour and its wand HUD.
package vazkii.botania.api.block_entity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import vazkii.botania.api.block.WandHUD;

public abstract class BindableSpecialFlowerBlockEntity<T> extends SpecialFlowerBlockEntity {
    protected BindableSpecialFlowerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    public abstract int getColor();

    /** The HUD of a bindable flower: its name and mana bar (drawing is the engine's). */
    public static class BindableFlowerWandHud<F extends BindableSpecialFlowerBlockEntity<?>> implements WandHUD {
        protected final F flower;

        public BindableFlowerWandHud(F flower) {
            this.flower = flower;
        }

        @Override
        public void renderHUD(GuiGraphics graphics, Minecraft minecraft) {
        }
    }
}
