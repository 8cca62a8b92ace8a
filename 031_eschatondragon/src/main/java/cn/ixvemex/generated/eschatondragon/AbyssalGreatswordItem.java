package cn.ixvemex.generated.eschatondragon;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * The abyssal greatsword: a netherite-tier sword that is raised like a shield while used
 * (AbyssalGreatswordMechanics answers the shield blocks it makes; the client pose and the
 * block-sound mixin expect a {@link SwordItem} in use).
 */
public class AbyssalGreatswordItem extends SwordItem {

    /** Attack damage on top of the tier's and the attack speed change (a heavy sword). */
    private static final int ATTACK_DAMAGE = 8;
    /**
     * Passed with ATTACK_DAMAGE to SwordItem.createAttributes, on the same netherite tier as the
     * constructor.
     */
    private static final float ATTACK_SPEED = -3.0F;

    public AbyssalGreatswordItem(Item.Properties properties) {
        super(Tiers.NETHERITE, properties);
    }

    /**
     * Uses the same tier as the constructor, so the tier's own damage bonus matches the item the
     * attributes are attached to.
     */
    public static ItemAttributeModifiers createAttributes() {
        return SwordItem.createAttributes(Tiers.NETHERITE, ATTACK_DAMAGE, ATTACK_SPEED);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.BLOCK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        // 72000 ticks is far longer than any block, so the block only ends when the player
        // releases it.
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Use starts at once with no charge threshold. The BLOCK animation above then holds for as
        // long as the hand stays up.
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(stack);
    }
}
