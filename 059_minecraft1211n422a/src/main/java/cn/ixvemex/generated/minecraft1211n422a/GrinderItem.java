/*
 * A hand-held grinder item that opens a grinder menu when used; each instance stores a maximum
 * tier and a processing time chosen by grinder tier from PROCESS_TICKS.
 */
package cn.ixvemex.generated.minecraft1211n422a;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class GrinderItem extends Item {
    /**
     * Indexed by grinderTier, so only tiers 0 to 5 are valid and any other tier throws at
     * construction; for example, tier 2 gives 160 ticks.
     */
    private static final int[] PROCESS_TICKS = {360, 320, 160, 280, 240, 200};

    private final int maxTier;
    private final int processTicks;

    public GrinderItem(Properties properties, int maxTier, int grinderTier) {
        super(properties);
        this.maxTier = maxTier;
        this.processTicks = PROCESS_TICKS[grinderTier];
    }

    public int maxTier() {
        return maxTier;
    }

    public int processTicks() {
        return processTicks;
    }

    /**
     * The menu opens only on the server and is handed the held stack itself, while sidedSuccess
     * also reports success on the client side.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack grinder = player.getItemInHand(hand);
        if (!level.isClientSide) {
            player.openMenu(new SimpleMenuProvider(
                    (id, inventory, menuPlayer) -> new GrinderMenu(id, inventory, grinder),
                    Component.translatable("container.dimensional_mana.grinder")));
        }
        return InteractionResultHolder.sidedSuccess(grinder, level.isClientSide);
    }
}
