/*
 * Wraps both parent use handlers between setting and clearing one boolean field, which
 * isSpawningSecondForm exposes to code running inside those handlers.
 */
package cn.ixvemex.generated.blinkberserker.item;

import java.util.function.Supplier;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;

/**
 * Spawn egg that flags a second-form spawn while its use handlers run; spawn code can read
 * the flag via {@link #isSpawningSecondForm()}.
 */
public final class DiamondFormSpawnEggItem extends ForgeSpawnEggItem {
    /**
     * One value for the item object, shared by every stack of this egg.
     */
    private boolean spawningSecondForm;

    public DiamondFormSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int background, int highlight, Item.Properties props) {
        super(type, background, highlight, props);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Set before super, so spawn code reached from the parent handler reads true.
        this.spawningSecondForm = true;
        try {
            return super.m_6225_(context);
        } finally {
            // Cleared in finally, so an exception from the parent can't leave the flag set for
            // later spawns.
            this.spawningSecondForm = false;
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Same wrapping for the hand-held handler.
        this.spawningSecondForm = true;
        try {
            return super.m_7203_(level, player, hand);
        } finally {
            this.spawningSecondForm = false;
        }
    }

    /** True only while one of this egg's use handlers is running. */
    public boolean isSpawningSecondForm() {
        return this.spawningSecondForm;
    }
}
