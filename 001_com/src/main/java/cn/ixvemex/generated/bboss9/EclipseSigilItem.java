/*
 * Summons a BlackSunEntity when the item is used, on the server side only. The use handler refuses
 * in peaceful difficulty, when a boss with positive core health is already nearby, or when the
 * spawn point lacks room, and reports each refusal to the player and the log. Creation and
 * insertion failures are logged with a guessed culprit frame, and a rejected or throwing insertion
 * schedules one retry on the next server tick. Only a successful summon reaches the 200-tick item
 * call and the stack shrink, and using the item on a block goes through the same path.
 */
package cn.ixvemex.generated.bboss9;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class EclipseSigilItem extends Item {
    private static final Logger LOGGER = LoggerFactory.getLogger("b_boss_9");

    public EclipseSigilItem(final Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(
            final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.m_21120_(hand);
        // The client side returns at once; all checks and spawning happen on the server.
        if (level.f_46443_) return InteractionResultHolder.m_19090_(stack);
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            player.m_5661_(Component.m_237115_("message.b_boss_9.peaceful"), true);
            LOGGER.info("[b_boss_9] sigil: peaceful -> refused");
            return InteractionResultHolder.m_19100_(stack);
        }
        // The search box is the player's bounding box grown by 96 in each direction, and it counts
        // only bosses that are not removed and have core health above zero.
        if (!level.m_6443_(BlackSunEntity.class, player.m_20191_().m_82400_(96.0D),
                entity -> !entity.m_213877_() && entity.coreHealth() > 0.0F).isEmpty()) {
            player.m_5661_(Component.m_237115_("message.b_boss_9.exists"), true);
            LOGGER.info("[b_boss_9] sigil: another Black Sun is within 96 blocks -> refused");
            return InteractionResultHolder.m_19100_(stack);
        }
        // The look direction is flattened and normalized, so the boss appears 10 blocks ahead
        // horizontally and 3 up: looking along +x from (0, 64, 0) gives (10, 67, 0).
        final Vec3 direction = new Vec3(
                player.m_20154_().f_82479_, 0.0D, player.m_20154_().f_82481_
        ).m_82541_();
        final Vec3 spawn = player.m_20182_().m_82549_(direction.m_82490_(10.0D))
                .m_82520_(0.0D, 3.0D, 0.0D);
        final BlackSunEntity boss;
        // create() can either throw or return null, and each case gets its own log line and
        // message.
        try {
            boss = GeneratedMod.BLACK_SUN.get().m_20615_(level);
        } catch (final Throwable throwable) {
            final String culprit = BlackSunCommand.culpritOf(throwable);
            LOGGER.error("[b_boss_9] sigil: create() \u629b\u5f02\u5e38 \u2717 \u6700\u53ef\u7591 {}", culprit, throwable);
            player.m_5661_(Component.m_237115_("message.eternity.black_sun.fail_create"), false);
            return InteractionResultHolder.m_19100_(stack);
        }
        if (boss == null) {
            LOGGER.warn("[b_boss_9] sigil: EntityType.create() returned null -> nothing to summon");
            player.m_5661_(Component.m_237115_("message.eternity.black_sun.fail_create"), false);
            return InteractionResultHolder.m_19100_(stack);
        }
        // The boss is positioned before the room check, because that check tests the boss at this
        // spot.
        boss.m_7678_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_, 0.0F, 0.0F);
        if (!level.m_45786_(boss)) {
            player.m_5661_(Component.m_237115_("message.b_boss_9.space"), true);
            LOGGER.info("[b_boss_9] sigil: no room at {} -> refused", spawn);
            return InteractionResultHolder.m_19100_(stack);
        }
        boss.m_21530_();
        final boolean added;
        // On every failure the stack is returned unchanged, so nothing is consumed.
        try {
            added = level.m_7967_(boss);
        } catch (final Throwable throwable) {
            final String culprit = culpritOf(throwable);
            LOGGER.error("[b_boss_9] \u53ec\u5524\u65f6\u629b\u5f02\u5e38 \u2717 \u6700\u53ef\u7591\u7684\u662f {}\uFF08\u5b8c\u6574\u6808\u89c1\u4e0b\uFF09", culprit, throwable);
            player.m_5661_(Component.m_237110_("message.eternity.black_sun.fail_exception", culprit), false);
            // The same boss object is kept and re-added on the next tick rather than created
            // again.
            retryNextTick(level, boss, player, spawn);
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!added) {
            LOGGER.warn("[b_boss_9] sigil: addFreshEntity() returned FALSE at {} -> 被别的模组拦下了（看同一次事件里 BlackSunSpawnGuard 的那行日志）", spawn);
            player.m_5661_(Component.m_237115_("message.eternity.black_sun.fail_blocked"), false);
            retryNextTick(level, boss, player, spawn);
            return InteractionResultHolder.m_19100_(stack);
        }
        LOGGER.info("[b_boss_9] sigil: summoned at {}", spawn);
        // Reached only after a successful add.
        player.m_36335_().m_41524_(this, 200);
        // The stack shrinks by one unless the player's f_35937_ flag is set.
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        return InteractionResultHolder.m_19096_(stack);
    }

    /**
     * Returns the first stack frame outside Minecraft, Forge, the JDK and this mod as "class:line";
     * falls back to the exception's class name.
     */
    private static String culpritOf(final Throwable throwable) {
        // Frames are scanned from the innermost call outward, so the first frame outside the
        // skipped packages wins; a throw inside another mod's handler reports that handler's class
        // and line.
        for (final StackTraceElement frame : throwable.getStackTrace()) {
            final String cls = frame.getClassName();
                if (cls.startsWith("net.minecraft.")
                        || cls.startsWith("net.minecraftforge.")
                        || cls.startsWith("cpw.mods.")
                        || cls.startsWith("java.")
                        || cls.startsWith("jdk.")
                        || cls.startsWith("sun.")
                        || cls.startsWith("cn.ixvemex.generated.bboss9.")
                        || cls.startsWith("com.brisarel.")) {
                continue;
            }
            return cls + ":" + frame.getLineNumber();
        }
        return throwable.getClass().getName();
    }

    /** Tries to add the boss again on the next server tick, unless it is already in the level. */
    private void retryNextTick(
            final Level level, final BlackSunEntity boss, final Player player, final Vec3 spawn) {
        // Only a server level can schedule the retry; anywhere else no retry happens.
        if (!(level instanceof ServerLevel server)) return;
        // Runs later on the server's executor, after the current use handling has already
        // returned.
        server.m_7654_().execute(() -> {
            try {
                // Looked up by UUID, so a boss that was added in the meantime is not added a
                // second time.
                if (server.m_8791_(boss.m_20148_()) != null) return;
                if (server.m_7967_(boss)) {
                    LOGGER.info("[b_boss_9] \u5ef6\u8fdf\u4e00 tick \u4e4b\u540e\u53ec\u5524\u6210\u529f\u4e86\uFF08{}\uFF09", spawn);
                    player.m_5661_(Component.m_237115_("message.eternity.black_sun.retry_ok"), false);
                } else {
                    LOGGER.warn("[b_boss_9] \u5ef6\u8fdf\u91cd\u8bd5\u4ecd\u7136\u5931\u8d25\uFF08{}\uFF09\u2014\u2014 \u8bf7\u628a\u65e5\u5fd7\u91cc b_boss_9 \u90a3\u51e0\u884c\u53d1\u51fa\u6765", spawn);
                }
            } catch (final Throwable throwable) {
                // Anything thrown by the retry is logged here and goes no further.
                LOGGER.error("[b_boss_9] \u5ef6\u8fdf\u91cd\u8bd5\u53c8\u629b\u5f02\u5e38", throwable);
            }
        });
    }

    @Override
    public InteractionResult m_6225_(final UseOnContext context) {
        final Player player = context.m_43723_();
        // Using the item on a block without a player does nothing; otherwise it reuses the air-use
        // path with the context's level and hand.
        if (player == null) return InteractionResult.PASS;
        final InteractionResultHolder<ItemStack> result =
                m_7203_(context.m_43725_(), player, context.m_43724_());
        // A result whose m_19077_ is true becomes m_19078_ for the context level's f_46443_ flag;
        // any other outcome gives FAIL.
        return result.m_19089_().m_19077_()
                ? InteractionResult.m_19078_(context.m_43725_().f_46443_)
                : InteractionResult.FAIL;
    }

    @Override
    public void m_7373_(final ItemStack stack, final Level level,
            final List<Component> tooltip, final TooltipFlag flag) {
        // Adds three tooltip lines, the first one in dark gray.
        tooltip.add(Component.m_237115_("item.b_boss_9.eclipse_sigil.desc")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237115_("tooltip.b_boss_9.sigil"));
        tooltip.add(Component.m_237115_("tooltip.b_boss_9.sigil_space"));
    }

    @Override
    public boolean m_5812_(final ItemStack stack) {
        return true;
    }
}
