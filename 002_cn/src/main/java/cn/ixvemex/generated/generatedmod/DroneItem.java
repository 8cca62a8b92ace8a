/*
 * Item that deploys a drone when used. On the server it tries a fixed list of spots 3 blocks above
 * the player, oriented by the horizontal look direction, and keeps the first one
 * `DroneEntity.create` accepts. On success it shows a message, plays a sound and consumes one item
 * unless the player is in creative mode; otherwise it reports that deployment was blocked.
 */
package cn.ixvemex.generated.generatedmod;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class DroneItem extends Item {
    public DroneItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide()) {
            Vec3 look = player.getLookAngle();
            Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
            // When looking nearly straight up or down, the horizontal length is under 0.1.
            // Normalising it would be unstable, so the code falls back to +Z.
            Vec3 forward = horizontal.lengthSqr() < 0.01D ? new Vec3(0.0D, 0.0D, 1.0D) : horizontal.normalize();
            // `forward` rotated 90° in the horizontal plane, giving a sideways axis.
            Vec3 side = new Vec3(-forward.z, 0.0D, forward.x);
            Vec3 sky = player.position().add(0.0D, 3.0D, 0.0D);
            // Candidates are tried in order: 2.5 ahead, the two diagonals ahead, 3.5 to each side,
            // 5 ahead, then 2 behind.
            Vec3[] candidates = new Vec3[]{
                    sky.add(forward.scale(2.5D)),
                    sky.add(forward.scale(2.5D)).add(side.scale(2.5D)),
                    sky.add(forward.scale(2.5D)).subtract(side.scale(2.5D)),
                    sky.add(side.scale(3.5D)),
                    sky.subtract(side.scale(3.5D)),
                    sky.add(forward.scale(5.0D)),
                    sky.subtract(forward.scale(2.0D))
            };
            DroneEntity drone = null;
            for (Vec3 candidate : candidates) {
                // The `ServerLevel` cast holds because this runs only when `isClientSide()` is
                // false. A null result means that spot was rejected, so the next one is tried.
                drone = DroneEntity.create((ServerLevel) level, player, candidate);
                if (drone != null) {
                    break;
                }
            }
            if (drone != null) {
                player.displayClientMessage(Component.translatable("message.generated_mod.drone_deployed"), true);
                level.playSound(null, drone.blockPosition(), GeneratedMod.IMPLANT_APPEAR_SOUND.get(),
                        SoundSource.PLAYERS, 0.8F, 1.15F);
                if (!player.getAbilities().instabuild) {
                    stack.shrink(1);
                }
            } else {
                player.displayClientMessage(Component.translatable("message.generated_mod.drone_deploy_blocked"), true);
            }
        }
        // Reports success on both sides even when deployment was blocked, so the use action still
        // completes.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltipComponents, TooltipFlag tooltipFlag) {
        tooltipComponents.add(Component.translatable("tooltip.generated_mod.drone").withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.generated_mod.drone_battery").withStyle(ChatFormatting.AQUA));
    }
}
