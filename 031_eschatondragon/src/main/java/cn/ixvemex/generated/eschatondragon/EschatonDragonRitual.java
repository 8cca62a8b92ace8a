/*
 * Keeps a per-player watch timer and an optional chat-armed countdown in persistent NBT, and ends
 * the End dragon fight without combat when either one runs out. The chat and damage handlers only
 * write values into the player's data. The tick handler does all the checking, once every 20
 * ticks, through eligibleDragon. On success it calls complete, which first clears every player's
 * ritual data in the level, then settles the fight, drops loot and grants the advancement. Any
 * failed eligibility check, including the damage flag, wipes that player's timer, countdown and
 * flag together.
 */
package cn.ixvemex.generated.eschatondragon;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.end.EndDragonFight;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ServerChatEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * 守终龙仪式：守终龙玩家在末地主岛上守望未被其攻击的末影龙约 6 分钟，或在聊天中说出口令后倒数 20 秒，
 * 即视作战胜末影龙：结算龙战、掉落战利品、在主岛上空留下奖励物品并为守终龙玩家授予进度。
 * 计时期间对龙造成的伤害会使计时作废一次。
 */
public final class EschatonDragonRitual {
    /**
     * That is 7200 ticks. Each check adds CHECK_INTERVAL, so completion comes on the 360th
     * eligible check in a row.
     */
    private static final int WATCH_TICKS = 20 * 60 * 6;
    /**
     * This must match the tickCount % 20 gate in tick, because each check counts this many ticks
     * as elapsed rather than measuring them.
     */
    private static final int CHECK_INTERVAL = 20;
    /** 聊天口令，比较前去掉首尾空白并转为小写。 */
    private static final Set<String> PASSWORDS = Set.of("你好", "hello");
    /**
     * That is 400 ticks, reduced by 20 per check, so the countdown finishes on the 20th check
     * after the password.
     */
    private static final int SHORTCUT_DELAY = 20 * 20;
    /**
     * Compared against the squared horizontal distance from the world origin in onMainIsland.
     */
    private static final double ISLAND_RADIUS = 128;
    private static final double SPAWN_X = 0.5;
    private static final double SPAWN_Y = 100;
    private static final double SPAWN_Z = 0.5;
    /**
     * These keys live in each player's persistent data, and reset clears all three.
     */
    private static final String RITE_TICKS = "eschaton_rite_ticks";
    private static final String RITE_COUNTDOWN = "eschaton_rite_countdown";
    private static final String RITE_DAMAGED = "eschaton_rite_damaged";
    private static final ResourceLocation ADVANCEMENT =
            ResourceLocation.fromNamespaceAndPath("eschaton_dragon", "you_noticed");
    private static final String CRITERION = "noticed";

    /** 标准战利品掉落方法为 protected，通过反射调用。 */
    @SuppressWarnings("JavaReflectionMemberAccess")
    private static final Method DROP_LOOT = resolveDropLoot();

    /**
     * Looked up once at class load. Any failure leaves DROP_LOOT null, and dropLoot then falls
     * back to experience orbs.
     */
    private static Method resolveDropLoot() {
        try {
            var method = LivingEntity.class.getDeclaredMethod(
                    "dropAllDeathLoot", net.minecraft.server.level.ServerLevel.class, DamageSource.class);
            method.setAccessible(true);
            return method;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private EschatonDragonRitual() {
    }

    public static void register() {
        NeoForge.EVENT_BUS.register(new EschatonDragonRitual());
    }

    /**
     * This only marks the attacking player. The next check in tick then fails eligibility, and
     * reset clears the timer, the countdown and this flag together, so one hit voids the progress
     * made so far.
     */
    @SubscribeEvent
    public void dragonDamaged(LivingIncomingDamageEvent event) {
        LivingEntity dead = event.getEntity();
        if (!(dead instanceof EnderDragon dragon)) return;
        if (dragon.level().isClientSide()) return;
        if (!(event.getSource().getEntity() instanceof Player player)) return;
        player.getPersistentData().putBoolean(RITE_DAMAGED, true);
    }

    @SubscribeEvent
    public void chat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer();
        // For example, "  HELLO " becomes "hello" and matches.
        String raw = event.getRawText().trim().toLowerCase(Locale.ROOT);
        if (!PASSWORDS.contains(raw)) return;
        EnderDragon dragon = eligibleDragon(player);
        // The password does nothing unless the speaker can already run the rite.
        if (dragon == null) return;
        // The chat line is replaced with an ellipsis, and the countdown is armed, overwriting any
        // countdown already running.
        event.setMessage(Component.literal("..."));
        player.getPersistentData().putInt(RITE_COUNTDOWN, SHORTCUT_DELAY);
    }

    @SubscribeEvent
    public void tick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Each player is checked once a second, keyed on that player's own tick count.
        if (player.tickCount % 20 != 0) return;
        CompoundTag data = player.getPersistentData();
        EnderDragon dragon = eligibleDragon(player);
        // Leaving the End or the island, losing the status, or damaging the dragon drops all
        // progress.
        if (dragon == null) {
            reset(data);
            return;
        }
        int countdown = data.getInt(RITE_COUNTDOWN);
        // While a countdown is armed the watch timer does not advance.
        if (countdown > 0) {
            countdown -= CHECK_INTERVAL;
            // At zero the countdown is not written back, because complete resets it along with
            // every player's data.
            if (countdown <= 0) complete((ServerLevel) player.level(), player, dragon);
            else data.putInt(RITE_COUNTDOWN, countdown);
            return;
        }
        // Example: after 359 checks the stored value is 7180; the next check writes 7200 and
        // completes.
        int ticks = data.getInt(RITE_TICKS) + CHECK_INTERVAL;
        data.putInt(RITE_TICKS, ticks);
        if (ticks >= WATCH_TICKS) complete((ServerLevel) player.level(), player, dragon);
    }

    /**
     * Returns the fight's living dragon only when the player is in the End, has the eschaton
     * dragon status, stands on the main island and has no damage flag, and some qualifying
     * eschaton dragon player is on the island. The player itself satisfies that last test.
     */
    private static EnderDragon eligibleDragon(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level) || level.dimension() != Level.END) return null;
        if (!EschatonPassives.isEschatonDragon(player)) return null;
        if (!onMainIsland(player)) return null;
        if (player.getPersistentData().getBoolean(RITE_DAMAGED)) return null;
        // Only tested for null; which player was found is not used.
        ServerPlayer watcher = watchfulDragonNearby(level);
        if (watcher == null) return null;
        EnderDragon dragon = dragonOf(level);
        return dragon != null && dragon.isAlive() ? dragon : null;
    }

    /**
     * Returns the first player in the level's list who is on the island, has no damage flag and
     * has the status, or null when there is none.
     */
    private static ServerPlayer watchfulDragonNearby(ServerLevel level) {
        for (ServerPlayer candidate : level.players()) {
            if (!onMainIsland(candidate)
                    || candidate.getPersistentData().getBoolean(RITE_DAMAGED)) continue;
            if (EschatonPassives.isEschatonDragon(candidate)) return candidate;
        }
        return null;
    }

    private static boolean onMainIsland(Player player) {
        // Horizontal distance only; y is ignored. Example: x = 100, z = 80 gives 16400, which is
        // over 16384, so the player is off the island.
        return player.getX() * player.getX() + player.getZ() * player.getZ() <= ISLAND_RADIUS * ISLAND_RADIUS;
    }

    private static EnderDragon dragonOf(ServerLevel level) {
        EndDragonFight fight = level.getDragonFight();
        if (fight == null) return null;
        // Finds the fight's tracked dragon by UUID; returns null if that entity is not loaded here
        // or is not a dragon.
        return level.getEntity(fight.getDragonUUID()) instanceof EnderDragon dragon ? dragon : null;
    }

    private static void reset(CompoundTag data) {
        // Each key is written only when it is set, so players outside the rite do not gain the
        // keys every second.
        if (data.getInt(RITE_TICKS) != 0) data.putInt(RITE_TICKS, 0);
        if (data.getInt(RITE_COUNTDOWN) != 0) data.putInt(RITE_COUNTDOWN, 0);
        if (data.getBoolean(RITE_DAMAGED)) data.putBoolean(RITE_DAMAGED, false);
    }

    private static void complete(ServerLevel level, ServerPlayer watcher, EnderDragon dragon) {
        // Runs first so that no other player's timer or countdown can complete the same dragon a
        // second time.
        for (ServerPlayer candidate : level.players()) reset(candidate.getPersistentData());
        EndDragonFight fight = level.getDragonFight();
        if (fight != null) {
            // The fight records the kill before the entity is removed.
            fight.setDragonKilled(dragon);
        }
        // The watcher stands as the killer for both loot and experience.
        dropLoot(level, dragon, watcher);
        dragon.remove(Entity.RemovalReason.KILLED);
        // The reward floats at a fixed point above the island centre, glowing, with no gravity and
        // no despawn timer.
        ItemEntity reward = new ItemEntity(
                level, SPAWN_X, SPAWN_Y, SPAWN_Z, new ItemStack(GeneratedMod.NULL_ITEM.get()));
        reward.setGlowingTag(true);
        reward.setNoGravity(true);
        reward.setDeltaMovement(Vec3.ZERO);
        reward.setUnlimitedLifetime();
        level.addFreshEntity(reward);
        // Every eschaton dragon player in this level gets the advancement, not only the watcher.
        for (ServerPlayer candidate : level.players()) {
            if (EschatonPassives.isEschatonDragon(candidate)) {
                award(candidate);
            }
        }
    }

    /** 掉落标准战利品；反射不可用或调用失败时改为只给经验球。 */
    private static void dropLoot(ServerLevel level, EnderDragon dragon, Entity killer) {
        if (DROP_LOOT != null) {
            try {
                // The damage source comes from GeneratedMod.eschatonDamage, with the watcher as
                // the attacker.
                DROP_LOOT.invoke(dragon, level, GeneratedMod.eschatonDamage(level, killer));
                return;
            } catch (Throwable ignored) {
            }
        }
        // Fallback path: experience only, spawned at the dragon's position.
        ExperienceOrb.award(level, dragon.position(), dragon.getExperienceReward(level, killer));
    }

    private static void award(ServerPlayer player) {
        MinecraftServer server = player.getServer();
        if (server == null) return;
        var advancement = server.getAdvancements().get(ADVANCEMENT);
        // Does nothing if the server has no advancement under this id.
        if (advancement != null) player.getAdvancements().award(advancement, CRITERION);
    }

}
