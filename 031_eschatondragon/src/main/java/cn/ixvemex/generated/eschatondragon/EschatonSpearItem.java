package cn.ixvemex.generated.eschatondragon;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.level.Level;

/**
 * The Hoggeni spear: a melee weapon that is charged like a trident and thrown as an
 * {@link EschatonSpearEntity}. The first player to hold it through a throw or a hit is its owner
 * (their UUID on the stack), which keeps it through death (EschatonSpearCombat).
 */
public class EschatonSpearItem extends SwordItem {

    /**
     * Custom-data key holding the owner's UUID string. ownerId reads it and claim writes it.
     */
    private static final String OWNER_KEY = "EschatonSpearOwner";
    private static final int ATTACK_DAMAGE = 9;
    private static final float ATTACK_SPEED = -2.9F;
    /** Shortest charge before a release throws, as a trident's. */
    private static final int MIN_CHARGE_TICKS = 10;
    /** Mob bonus per mob near the thrower, and its cap (EschatonSpearEntity adds it to the damage). */
    private static final float MOB_BONUS_EACH = 0.05F;
    /**
     * Cap reached at six mobs (6 x 0.05 = 0.3); more mobs add nothing.
     */
    private static final float MOB_BONUS_MAX = 0.3F;
    /**
     * The thrower's bounding box grown by 16 blocks on every side. It is a box, not a sphere.
     */
    private static final double MOB_RADIUS = 16.0D;

    public EschatonSpearItem(Item.Properties properties) {
        super(Tiers.NETHERITE, properties);
    }

    public static ItemAttributeModifiers createAttributes() {
        return SwordItem.createAttributes(Tiers.NETHERITE, ATTACK_DAMAGE, ATTACK_SPEED);
    }

    /** The owner's UUID string on the stack, or null. */
    public static String ownerId(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        // A stack with no custom data has no owner.
        if (data == null) return null;
        CompoundTag tag = data.copyTag();
        return tag.contains(OWNER_KEY) ? tag.getString(OWNER_KEY) : null;
    }

    /**
     * Writes the owner once. Later holders never replace the first owner.
     */
    private static void claim(ItemStack stack, Player player) {
        if (ownerId(stack) != null) return;
        // Updates only the owner key inside the stack's custom data.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putString(OWNER_KEY, player.getStringUUID()));
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return 72000;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Only a player's hit claims the stack; a mob wielding it leaves it unowned.
        if (attacker instanceof Player player) claim(stack, player);
        return true;
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        if (!(entity instanceof Player player)) return;
        // Charge is 72000 minus the ticks left. A release under 10 ticks throws nothing on either
        // side.
        if (getUseDuration(stack, entity) - timeLeft < MIN_CHARGE_TICKS) return;
        // Only the server spawns the spear, so it exists once.
        if (level.isClientSide()) return;
        // Claiming before the copy below means the thrown copy carries the owner too.
        claim(stack, player);
        List<Mob> mobs = level.getEntitiesOfClass(Mob.class, player.getBoundingBox().inflate(MOB_RADIUS));
        // Every Mob in the box counts, hostile or not. For example, 4 mobs give 0.2, and 10 mobs
        // give min(0.3, 0.5) = 0.3.
        float mobBonus = Math.min(MOB_BONUS_MAX, mobs.size() * MOB_BONUS_EACH);
        // The entity gets a copy. The held stack is neither removed nor shrunk here.
        EschatonSpearEntity spear = new EschatonSpearEntity(level, player, stack.copy(), mobBonus);
        // Thrown along the player's look with no roll offset and an inaccuracy of 1.
        spear.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, EschatonSpearEntity.FLIGHT_SPEED, 1.0F);
        level.addFreshEntity(spear);
        level.playSound(null, player.getX(), player.getY(), player.getZ(), SoundEvents.TRIDENT_THROW, SoundSource.PLAYERS, 1.0F, 1.0F);
    }
}
