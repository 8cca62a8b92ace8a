/*
 * Draws dust particles on the client around players who hold or wear three of the mod's items, and
 * around dropped copies of those items. Each END client tick sets a shared particle budget,
 * throttled to every 4th or 8th game tick by the particle setting. A player pass runs first, then
 * an item pass. Both call crown, wings and infinity, and these emit only through dot, which spends
 * the budget. bit maps a stack to a flag, and wearingCrown looks up a worn-item method by
 * reflection once and drops it after a failed call.
 */
package cn.ixvemex.generated.mod92f92620;

import com.mojang.logging.LogUtils;

import java.lang.reflect.Method;
import java.util.Iterator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = GeneratedMod.MOD_ID, value = Dist.CLIENT)
public final class RelicVisuals {
    /**
     * The vector is an RGB colour with parts from 0 to 1, and the float is the particle size.
     */
    private static final DustParticleOptions CYAN =
        new DustParticleOptions(new Vector3f(0.30F, 0.90F, 1.00F), 0.55F);
    private static final DustParticleOptions VIOLET =
        new DustParticleOptions(new Vector3f(0.55F, 0.28F, 0.95F), 0.50F);
    private static final DustParticleOptions SILVER =
        new DustParticleOptions(new Vector3f(0.83F, 0.88F, 1.00F), 0.45F);
    /**
     * Null until the reflective lookup succeeds, and set back to null after a failed invocation;
     * it is never looked up again because triedBridge stays true.
     */
    private static Method wornStacks;
    private static boolean triedBridge;
    /**
     * Dots still allowed in this tick, spent by every dot call in order, so the player pass can
     * use up what the item pass would get.
     */
    private static int budget;

    private RelicVisuals() {}

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Runs at the END phase only, so effects are drawn once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null || mc.f_91074_ == null || mc.m_91104_()) return;
        ParticleStatus setting = mc.f_91066_.m_231929_().m_231551_();
        if (setting == ParticleStatus.MINIMAL) return;
        long time = level.m_46467_();
        // With DECREASED, only game times divisible by 8 draw, such as 80 but not 84; with any
        // other allowed setting it is every 4th tick.
        if (time % (setting == ParticleStatus.DECREASED ? 8L : 4L) != 0L) return;
        // A crown costs 6 dots, wings 18 and infinity 8, so a budget of 64 covers about two fully
        // dressed players.
        budget = setting == ParticleStatus.DECREASED ? 64 : 160;
        Entity camera = mc.m_91288_();
        if (camera == null) return;
        int players = 0;
        for (Player player : level.m_6907_()) {
            if (!player.m_6084_() || player.m_5833_() || player.m_20145_()
                || camera.m_20280_(player) > 576.0
                || player == camera && mc.f_91066_.m_92176_().m_90612_()) continue;
            // The post-increment lets the first 8 qualifying players draw, and the ninth ends the
            // loop.
            if (players++ >= 8) break;
            // This ORs the flags from both hands, so a crown in the main hand and the finale in
            // the offhand give 1 | 4 = 5, and both effects are drawn.
            int held = bit(player.m_21205_()) | bit(player.m_21206_());
            // Because || short-circuits, the reflective worn lookup runs only when no crown is
            // held.
            boolean crowned = (held & 1) != 0 || wearingCrown(player);
            if (crowned) {
                // The crown ring sits 0.16 above the player's m_20206_ height.
                crown(level, player.m_20185_(), player.m_20186_() + player.m_20206_() + 0.16, player.m_20189_(), time);
            }
            if ((held & 2) != 0) wings(level, player, time);
            if ((held & 4) != 0) {
                infinity(level, player.m_20185_(), player.m_20186_() + 0.85, player.m_20189_(), time, 0.65);
            }
        }
        int drops = 0;
        for (Entity entity : level.m_104735_()) {
            if (!(entity instanceof ItemEntity item) || !item.m_6084_()
                || camera.m_20280_(item) > 256.0) continue;
            int kind = bit(item.m_32055_());
            if (kind == 0) continue;
            // Only recognised drops are counted; the 17th one, or a spent budget, ends the pass.
            if (drops++ >= 16 || budget <= 0) break;
            double x = item.m_20185_(), y = item.m_20186_() + 0.35, z = item.m_20189_();
            // Offsetting by entity id times 7 starts neighbouring drops at different points of the
            // animation.
            double t = time + item.m_19879_() * 7.0;
            if (kind == 1) crown(level, x, y, z, t);
            else if (kind == 2) {
                for (int i = 0; i < 6; i++) {
                    double a = i * Math.PI / 3.0 + t * 0.035;
                    dot(level, i % 2 == 0 ? SILVER : CYAN,
                        x + Math.cos(a) * 0.30, y + Math.sin(a) * 0.30, z);
                }
            } else infinity(level, x, y, z, t, 0.32);
        }
    }

    // Bit flags: 1 = crown, 2 = wings, 4 = finale.
    private static int bit(ItemStack stack) {
        // Empty stacks and items from other namespaces map to 0, and a flag is set only on an
        // exact path match.
        if (stack.m_41619_()) return 0;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null || !id.m_135827_().equals(GeneratedMod.MOD_ID)) return 0;
        return switch (id.m_135815_()) {
            case "star_eclipse_crown" -> 1; case "six_winged_echo" -> 2;
            case "eternal_finale" -> 4; default -> 0;
        };
    }
    private static boolean wearingCrown(Player player) {
        // The flag is set before the attempt so that a failed lookup is not repeated every tick.
        if (!triedBridge) {
            triedBridge = true;
            try {
                wornStacks = Class.forName("com.brisarel.CurioCompat")
                    .getMethod("wornCurioStacks", Player.class);
            } catch (ReflectiveOperationException exception) {
                LogUtils.getLogger().warn("无法连接原模组饰品查询，冠冕佩戴粒子已停用", exception);
            }
        }
        if (wornStacks == null) return false;
        try {
            // The method is static, so the receiver is null; any result that is not Iterable
            // counts as not wearing a crown.
            Object result = wornStacks.invoke(null, player);
            if (!(result instanceof Iterable<?> stacks)) return false;
            for (Object entry : stacks) if (entry instanceof ItemStack stack && bit(stack) == 1)
                return true;
            return false;
        } catch (ReflectiveOperationException exception) {
            LogUtils.getLogger().warn("饰品查询失败，冠冕佩戴粒子已停用", exception);
            // Clearing the method turns off all later worn checks, because triedBridge stays true.
            wornStacks = null;
            return false;
        }
    }

    /**
     * Draws six dots 60° apart on a horizontal circle of radius 0.38, turning 0.045 rad per game
     * tick, with a vertical wobble of ±0.035 at twice the angle.
     */
    private static void crown(ClientLevel level, double x, double y, double z, double time) {
        for (int i = 0; i < 6; i++) {
            double a = time * 0.045 + i * Math.PI / 3.0;
            dot(level, i % 2 == 0 ? CYAN : VIOLET,
                x + Math.cos(a) * 0.38, y + Math.sin(a * 2.0) * 0.035, z + Math.sin(a) * 0.38);
        }
    }
    /**
     * Draws three feathers per side, each with three dots stepping 0.23 sideways along the
     * f_20883_ angle and offset 0.30 off centre. Pair 0 rises 0.20 per point, pair 1 stays level
     * and pair 2 falls, and the tips are silver. flutter scales the reach between 0.8 and 1.0, so
     * the outer tip reaches 0.69 at full flutter.
     */
    private static void wings(ClientLevel level, Player player, double time) {
        double yaw = Math.toRadians(player.f_20883_);
        double sideX = Math.cos(yaw), sideZ = Math.sin(yaw);
        double backX = Math.sin(yaw) * 0.30, backZ = -Math.cos(yaw) * 0.30;
        double flutter = 0.90 + Math.sin(time * 0.09) * 0.10;
        for (int side : new int[]{-1, 1}) for (int pair = 0; pair < 3; pair++) {
            for (int point = 1; point <= 3; point++) {
                double reach = side * point * 0.23 * flutter;
                double height = 1.05 + (1 - pair) * point * 0.20;
                dot(level, point == 3 ? SILVER : CYAN,
                    player.m_20185_() + backX + sideX * reach,
                    player.m_20186_() + height, player.m_20189_() + backZ + sideZ * reach);
            }
        }
    }
    /**
     * Draws eight dots 45° apart. x follows cos(a) while y and z follow sin(2a), which traces a
     * figure-eight that is scale wide: 0.65 on players and 0.32 on drops.
     */
    private static void infinity(ClientLevel level, double x, double y, double z, double time, double scale) {
        for (int i = 0; i < 8; i++) {
            double a = time * 0.055 + i * Math.PI / 4.0;
            dot(level, i % 2 == 0 ? CYAN : VIOLET, x + Math.cos(a) * scale,
                y + Math.sin(a * 2.0) * scale * 0.23, z + Math.sin(a * 2.0) * scale * 0.55);
        }
    }
    private static void dot(ClientLevel level, DustParticleOptions color, double x, double y, double z) {
        // The post-decrement admits exactly budget dots; later calls keep lowering it below zero
        // but emit nothing.
        if (budget-- <= 0) return;
        level.m_7106_(color, x, y, z, 0, 0.004, 0);
    }
}
