/*
 * Summons a train whose Mode and ride-at-once setting are fixed when the item is built. Sneak-use
 * flips a physical or void physics flag saved in the stack's custom data. A normal server-side use
 * spawns a TrainEntity with that physics mode at an offset that depends on the configuration. It
 * then awards advancements, shows particles and sound, may mount the player, and starts a
 * cooldown. If the spawn fails, the method returns early with no advancement, effects or cooldown.
 */
package cn.ixvemex.generated.mode539c988.item;

import cn.ixvemex.generated.mode539c988.advancement.TrolleyAdvancements;
import cn.ixvemex.generated.mode539c988.entity.TrainEntity;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class TrainSummonerItem extends Item {
    /**
     * Key for the per-stack physics choice inside the stack's custom data component.
     */
    private static final String PHYSICAL_MODE_TAG = "PhysicalTrain";

    private final TrainEntity.Mode mode;
    private final boolean mountImmediately;

    public TrainSummonerItem(TrainEntity.Mode mode, boolean mountImmediately, Properties properties) {
        super(properties);
        this.mode = mode;
        this.mountImmediately = mountImmediately;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        var stack = player.getItemInHand(hand);
        // The toggle branch returns early on both sides, so sneak-use never spawns a train or
        // starts a cooldown.
        if (player.isSecondaryUseActive()) {
            if (!level.isClientSide()) {
                // The flip starts from the effective mode, default included. An AUTOMATIC summoner
                // with no stored flag reads void, so its first toggle stores true and shows the
                // physical message.
                boolean physical = !usesPhysicalMode(stack);
                // The choice is stored on this stack alone, so other summoners keep their own
                // setting.
                CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putBoolean(PHYSICAL_MODE_TAG, physical));
                player.displayClientMessage(Component.translatable(physical
                        ? "message.mod_e539c988.mode_physical" : "message.mod_e539c988.mode_void"), true);
                level.playSound(null, player.blockPosition(), SoundEvents.UI_BUTTON_CLICK.value(),
                        SoundSource.PLAYERS, 0.8F, physical ? 1.2F : 0.8F);
            }
            return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
        }
        var look = player.getLookAngle();
        var direction = new Vec3(look.x, 0.0D, look.z);
        // When looking almost straight up or down, the flattened look is close to zero, so +Z is
        // used before normalizing.
        if (direction.lengthSqr() < 1.0E-5D) direction = new Vec3(0.0D, 0.0D, 1.0D);
        direction = direction.normalize();

        if (level instanceof ServerLevel server) {
            var physicsMode = usesPhysicalMode(stack) ? TrainEntity.PhysicsMode.PHYSICAL : TrainEntity.PhysicsMode.VOID;
            Vec3 spawnPosition;
            // Riding items spawn 1.8 blocks ahead, WILD spawns 4 ahead, and every other mode
            // spawns 11 behind and 0.3 higher. For a player at z=0 facing +Z, those give z=1.8,
            // z=4 and z=-11.
            if (mountImmediately) {
                spawnPosition = player.position().add(direction.scale(1.8D)).add(0.0D, 0.15D, 0.0D);
            } else if (mode == TrainEntity.Mode.WILD) {
                spawnPosition = player.position().add(direction.scale(4.0D)).add(0.0D, 0.15D, 0.0D);
            } else {
                spawnPosition = player.position().subtract(direction.scale(11.0D)).add(0.0D, 0.3D, 0.0D);
            }

            var train = TrainEntity.create(level, mode, physicsMode, spawnPosition, direction, player);
            if (!server.addFreshEntity(train)) {
                return InteractionResultHolder.fail(stack);
            }
            // AUTOMATIC awards classic_problem only after the train has been added to the level.
            if (player instanceof ServerPlayer serverPlayer && mode == TrainEntity.Mode.AUTOMATIC) {
                TrolleyAdvancements.award(serverPlayer, "classic_problem");
            }
            server.sendParticles(ParticleTypes.PORTAL, spawnPosition.x, spawnPosition.y + 1.0D, spawnPosition.z,
                    80, 2.0D, 1.3D, 2.0D, 0.35D);
            level.playSound(null, player.blockPosition(), SoundEvents.END_PORTAL_SPAWN,
                    SoundSource.PLAYERS, 1.0F, 1.35F);
            if (mountImmediately) {
                // The true argument forces the mount. train_driver is awarded only if mounting
                // succeeds, but the driving hint is shown either way.
                if (player.startRiding(train, true) && player instanceof ServerPlayer serverPlayer) {
                    TrolleyAdvancements.award(serverPlayer, "train_driver");
                }
                player.displayClientMessage(Component.translatable("message.mod_e539c988.driving_hint",
                        Component.translatable(physicsMode == TrainEntity.PhysicsMode.PHYSICAL
                                ? "message.mod_e539c988.mode_name_physical"
                                : "message.mod_e539c988.mode_name_void")), true);
            }
            // WILD waits 120 ticks, or 6 seconds, and every other mode waits 80 ticks, or 4
            // seconds.
            player.getCooldowns().addCooldown(this, mode == TrainEntity.Mode.WILD ? 120 : 80);
        }

        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    // A stored choice wins; otherwise every mode except AUTOMATIC and FLING defaults to physical.
    private boolean usesPhysicalMode(ItemStack stack) {
        var custom = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        if (custom.contains(PHYSICAL_MODE_TAG)) {
            return custom.copyTag().getBoolean(PHYSICAL_MODE_TAG);
        }
        return mode != TrainEntity.Mode.AUTOMATIC && mode != TrainEntity.Mode.FLING;
    }
}
