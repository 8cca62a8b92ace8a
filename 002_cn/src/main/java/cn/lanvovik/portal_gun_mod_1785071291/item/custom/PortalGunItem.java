/*
 * Implements a portal gun item that keeps all its state on the stack in data components: an energy
 * charge, target coordinates, a dimension index, a random-mode flag and a portal lifetime. Using
 * it first checks energy and then a nearby jammer. On the server it then spawns a
 * TeleportProjectile set up from those components, spends one charge and sends particles. Both
 * sides then award the use stat and start a cooldown. The tooltip and the bar read the same
 * components, so the bar tracks the remaining charge out of MAX_ENERGY.
 */
package cn.lanvovik.portal_gun_mod_1785071291.item.custom;

import cn.lanvovik.portal_gun_mod_1785071291.block.SubAetherJammerBlock;
import cn.lanvovik.portal_gun_mod_1785071291.component.ModDataComponents;
import cn.lanvovik.portal_gun_mod_1785071291.entity.custom.TeleportProjectile;
import cn.lanvovik.portal_gun_mod_1785071291.item.ModItems;
import cn.lanvovik.portal_gun_mod_1785071291.sound.ModSounds;

import java.util.List;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class PortalGunItem extends Item {

    /**
     * Full charge, used as the divisor for the tooltip's ratio and the bar width.
     */
    public static final int MAX_ENERGY = 20;

    public PortalGunItem(Properties properties) {
        // New stacks start with zero energy, dimension 0 (shown as overworld by getDimensionName),
        // random mode off and a lifetime of 140; the target coordinates get no default here, so
        // reads fall back to 0, 64, 0.
        super(properties
                .component(ModDataComponents.ENERGY.get(), 0)
                .component(ModDataComponents.DIMENSION.get(), 0)
                .component(ModDataComponents.RANDOM_MODE.get(), false)
                .component(ModDataComponents.PORTAL_LIFETIME.get(), 140)
        );
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        int energy = stack.getOrDefault(ModDataComponents.ENERGY.get(), 0);

        // An empty gun fails before the jammer check and before any cooldown is set, so the player
        // can try again at once.
        if (energy <= 0) {
            // 没能量时播放低音音符声 + 快捷栏提示
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.NOTE_BLOCK_BASS, SoundSource.PLAYERS, 0.8f, 0.5f);
            if (!level.isClientSide) {
                player.displayClientMessage(
                        Component.translatable("item.portal_gun_mod_1785071291.portal_gun.no_energy_new"), true);
            }
            return InteractionResultHolder.fail(stack);
        }

        // The Evil Morty variant shares this class; the flag both skips the jammer check and is
        // passed on to the projectile.
        boolean isEvilMorty = stack.is(ModItems.PORTAL_GUN_EVIL_MORTY.get());

        // 次元抑制器干扰检测（邪恶 Morty 版不受限制）
        if (!isEvilMorty && !level.isClientSide
                && SubAetherJammerBlock.isJammerInRange(level, player.blockPosition())) {
            // The jammer is only looked for on the server; a blocked shot spends no energy and
            // sets no cooldown.
            player.displayClientMessage(Component.translatable("block.portal_gun_mod_1785071291.sub_aether_jammer.jammed"), true);
            return InteractionResultHolder.fail(stack);
        }

        level.playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.PORTAL_GUN_OPEN.get(), SoundSource.NEUTRAL, 0.8f, 1.0f);

        if (!level.isClientSide) {
            // Coordinates fall back to 0, 64, 0 when never set, the same defaults the tooltip
            // shows.
            int x = stack.getOrDefault(ModDataComponents.COORD_X.get(), 0);
            int y = stack.getOrDefault(ModDataComponents.COORD_Y.get(), 64);
            int z = stack.getOrDefault(ModDataComponents.COORD_Z.get(), 0);
            int dim = stack.getOrDefault(ModDataComponents.DIMENSION.get(), 0);
            boolean random = stack.getOrDefault(ModDataComponents.RANDOM_MODE.get(), false);
            int lifetime = stack.getOrDefault(ModDataComponents.PORTAL_LIFETIME.get(), 140);

            // The target settings are passed as plain values read now, so later edits to the stack
            // do not reach a projectile already fired.
            TeleportProjectile portal = new TeleportProjectile(level, player);
            portal.setTargetCoords(x, y, z);
            portal.setDimension(dim);
            portal.setRandomMode(random);
            portal.setEvilMorty(isEvilMorty);
            portal.setLifetime(lifetime);
            // Fired along the player's pitch and yaw with speed 4.0 and spread 0.5; the zero roll
            // offset adds no tilt.
            portal.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, 4.0F, 0.5F);
            level.addFreshEntity(portal);

            // 消耗能量
            stack.set(ModDataComponents.ENERGY.get(), energy - 1);

            // 粒子效果
            ServerLevel sl = (ServerLevel) level;
            // The cast just above holds because this block runs only on the server, and the
            // decrement before it cannot go below 0 because energy was checked to be at least 1.
            Vec3 eye = player.getEyePosition();
            Vec3 look = player.getLookAngle();

            // 使用 DustParticleOptions 绿色粒子
            // Vector3f 构造函数：RGB 颜色值范围 0-1
            Vector3f color = new Vector3f(0.2f, 1.0f, 0.2f);  // 亮绿色
            DustParticleOptions dustOptions = new DustParticleOptions(color, 1.2f);
            
            // 发射位置光圈
            sl.sendParticles(dustOptions,
                    eye.x, eye.y, eye.z, 24, 0.25, 0.25, 0.25, 1.0);
            // Eight end-rod particles start 0.4 blocks ahead of the eyes, and their offsets are
            // the look vector times 0.3, so the burst spreads along the aim.
            sl.sendParticles(ParticleTypes.END_ROD,
                    eye.x + look.x * 0.4, eye.y + look.y * 0.4, eye.z + look.z * 0.4, 8,
                    look.x * 0.3, look.y * 0.3, look.z * 0.3, 0.5);
        }

        // Reached on both sides only after both checks pass; the 40-tick cooldown is two seconds
        // at the normal 20 ticks per second.
        player.awardStat(Stats.ITEM_USED.get(this));
        player.getCooldowns().addCooldown(this, 40);
        // Returns consume on both sides, unlike the Jr gun's sidedSuccess.
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        // Each read uses the same default as use, so the tooltip shows what the next shot would
        // use.
        int energy = stack.getOrDefault(ModDataComponents.ENERGY.get(), 0);
        int x = stack.getOrDefault(ModDataComponents.COORD_X.get(), 0);
        int y = stack.getOrDefault(ModDataComponents.COORD_Y.get(), 64);
        int z = stack.getOrDefault(ModDataComponents.COORD_Z.get(), 0);
        int dim = stack.getOrDefault(ModDataComponents.DIMENSION.get(), 0);
        boolean random = stack.getOrDefault(ModDataComponents.RANDOM_MODE.get(), false);

        tooltip.add(Component.translatable("item.portal_gun_mod_1785071291.portal_gun.energy", energy, MAX_ENERGY));
        tooltip.add(Component.translatable("item.portal_gun_mod_1785071291.portal_gun.coords", x, y, z));
        tooltip.add(Component.translatable("item.portal_gun_mod_1785071291.portal_gun.dimension", getDimensionName(dim)));
        if (random) {
            tooltip.add(Component.translatable("item.portal_gun_mod_1785071291.portal_gun.random_mode"));
        }
    }

    /**
     * Any index other than 1 or 2, negatives included, reads as overworld; the returned id string
     * goes into the translation as its argument.
     */
    private String getDimensionName(int dim) {
        return switch (dim) {
            case 1 -> "the_nether";
            case 2 -> "the_end";
            default -> "overworld";
        };
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // Shown even at zero charge, when getBarWidth returns 0.
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        int energy = stack.getOrDefault(ModDataComponents.ENERGY.get(), 0);
        // Scales energy onto the 13-pixel bar: 10 of 20 gives 6.5, which rounds to 7, and 0 gives
        // an empty bar.
        return Math.round(13.0f * energy / MAX_ENERGY);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        // A fixed color whatever the charge, unlike the Jr gun's bar.
        return 0x00FF00;
    }
}
