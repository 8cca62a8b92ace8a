package cn.ixvemex.generated.gshifthudhud.common;

import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;

import cn.ixvemex.generated.gshifthudhud.entity.XiGundamEntity;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A controller that summons its suit: used on the server, the factory builds the suit a little in
 * front of the player, facing the player's way; the controller is used up (the destroyed suit gives
 * it back through controllerDrop).
 */
public class GundamControllerItem<T extends XiGundamEntity> extends Item {
    /**
     * The entity type is only resolved inside use, not when the item is built.
     */
    private final Supplier<EntityType<T>> type;
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final String tooltipKey;
    private final String summonedKey;
    private final String failedKey;

    public GundamControllerItem(Item.Properties properties, Supplier<EntityType<T>> type,
            BiFunction<EntityType<T>, Level, T> factory, String tooltipKey, String summonedKey, String failedKey) {
        super(properties);
        this.type = type;
        this.factory = factory;
        this.tooltipKey = tooltipKey;
        this.summonedKey = summonedKey;
        this.failedKey = failedKey;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client only reports success. The suit is created on the server alone and reaches
        // clients as a tracked entity.
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }
        // The suit is built before it is placed so that its own width can set the distance.
        T suit = factory.apply(type.get(), level);
        // The suit stands clear of the player: its half width plus two blocks ahead on the ground.
        Vec3 look = Vec3.directionFromRotation(0.0F, player.getYRot());
        // A suit 7 wide stands 3.5 + 2 = 5.5 blocks ahead, the distance the tests rely on.
        double distance = suit.getBbWidth() / 2.0 + 2.0;
        suit.moveTo(player.getX() + look.x * distance, player.getY(), player.getZ() + look.z * distance,
                player.getYRot(), 0.0F);
        // When the spawn is refused, the controller is kept and only the failure message is shown.
        if (!level.addFreshEntity(suit)) {
            player.displayClientMessage(Component.translatable(failedKey), true);
            return InteractionResultHolder.fail(stack);
        }
        player.displayClientMessage(Component.translatable(summonedKey), true);
        // consume with the player takes nothing from a creative player's stack.
        stack.consume(1, player);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(tooltipKey).withStyle(ChatFormatting.GRAY));
    }
}
