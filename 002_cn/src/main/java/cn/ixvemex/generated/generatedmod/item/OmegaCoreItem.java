/*
 * Lets a player lock onto the entity they are looking at and stores that lock in the held stack's
 * custom data. Only the server does the work: it casts an 18-block sight line from the player's
 * eyes and picks the closest pickable entity it crosses. The target's type, UUID and name, plus a
 * player UUID when the target is a player, are written into the stack. `data` reads that component
 * back and returns an empty value when the stack has none.
 */
package cn.ixvemex.generated.generatedmod.item;

import cn.ixvemex.generated.generatedmod.OmegaModule;

import java.util.Optional;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class OmegaCoreItem extends Item {
    public OmegaCoreItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client answers success at once and does no search, so the lock and its messages come
        // only from the server pass.
        if (level.isClientSide()) {
            return InteractionResultHolder.success(stack);
        }

        // Returns null when the sight line crosses no entity within 18 blocks.
        Entity target = findTarget(level, player, 18.0D);
        // Orb entities from this module can never be locked. On a failed use the stack's earlier
        // lock data stays as it was.
        if (target == null || target == player || target.getType() == OmegaModule.OMEGA_ORB.get()) {
            player.displayClientMessage(Component.translatable("message.generated_mod.no_target"), true);
            return InteractionResultHolder.fail(stack);
        }

        // Each successful use overwrites the earlier lock's keys, and an old TargetPlayer key
        // is removed when the new target is not a player.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            ResourceLocation type = BuiltInRegistries.ENTITY_TYPE.getKey(target.getType());
            // TargetType is written only when the registry yields a key; otherwise a TargetType
            // from an earlier lock stays in the tag.
            if (type != null) {
                tag.putString("TargetType", type.toString());
            }
            tag.putString("TargetUuid", target.getUUID().toString());
            tag.putString("TargetName", target.getName().getString());
            if (target instanceof Player) {
                tag.putString("TargetPlayer", target.getUUID().toString());
            } else {
                tag.remove("TargetPlayer");
            }
        });
        player.displayClientMessage(Component.translatable("message.generated_mod.target_locked", target.getName()), true);
        return InteractionResultHolder.consume(stack);
    }

    /**
     * Sweeps the player's box along the look vector and grows it by 1.5 to gather candidates. Each
     * candidate's box, grown by 0.25, is clipped against the eye-to-end segment, and the nearest
     * hit by squared distance wins. Example: hits at 4 and 9 blocks give 16 and 81, so the entity
     * at 4 is returned.
     */
    private static Entity findTarget(Level level, Player player, double distance) {
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(distance));
        AABB search = player.getBoundingBox().expandTowards(player.getLookAngle().scale(distance)).inflate(1.5D);
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity candidate : level.getEntities(player, search, entity -> entity.isPickable() && entity != player)) {
            Optional<Vec3> hit = candidate.getBoundingBox().inflate(0.25D).clip(eye, end);
            if (hit.isPresent()) {
                double candidateDistance = eye.distanceToSqr(hit.get());
                if (candidateDistance < bestDistance) {
                    bestDistance = candidateDistance;
                    best = candidate;
                }
            }
        }
        return best;
    }

    /**
     * Falls back to CustomData.EMPTY, so callers always get a value, never null, even for a stack
     * that was never used.
     */
    public static CustomData data(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
    }
}
