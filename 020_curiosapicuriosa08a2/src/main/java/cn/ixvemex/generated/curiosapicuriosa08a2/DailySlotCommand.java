/*
 * Registers the /dailyslot command tree when Forge fires its command registration event, and sends
 * each subcommand to a static handler that reads or writes through DailySlotConfig and
 * DailySlotHandler. A bare /dailyslot or /dailyslot status reports the configured rule and the
 * caller's own grants. The set and rule branches edit the configuration, while grant, convert,
 * activate, sync and reset act on every player the targets selector resolves. The int each handler
 * returns is the Brigadier command result, mostly a count of players, rules or converted slots.
 */
package cn.ixvemex.generated.curiosapicuriosa08a2;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * The only non-static member is the event listener, so an instance must be registered on the event
 * bus; all handlers and fields are static.
 */
public final class DailySlotCommand {

	/**
	 * Prepended to every message key sent here, e.g. P + "command.unlimited" becomes
	 * "curios_starfall.command.unlimited".
	 */
	private static final String P = "curios_starfall.";

	/**
	 * Offers every name in DailySlotHandler.ALL_SLOTS for the slot arguments of set, rule add,
	 * rule remove and grant; suggestions are only hints and do not limit what a word argument
	 * accepts.
	 */
	private static final SuggestionProvider<CommandSourceStack> ALL_SLOT_SUGGESTIONS = (ctx, builder) -> {
		for (String s : DailySlotHandler.ALL_SLOTS) {
			builder.suggest(s);
		}
		return builder.buildFuture();
	};

	/**
	 * Narrower list used only for convert's from argument, matching the NATIVE_SLOTS check that
	 * convert applies.
	 */
	private static final SuggestionProvider<CommandSourceStack> NATIVE_SLOT_SUGGESTIONS = (ctx, builder) -> {
		for (String s : DailySlotHandler.NATIVE_SLOTS) {
			builder.suggest(s);
		}
		return builder.buildFuture();
	};

	/**
	 * Non-static, so it fires only for an instance of this class registered on the Forge event
	 * bus.
	 */
	@SubscribeEvent
	public void onRegisterCommands(RegisterCommandsEvent event) {
		// Builds one root literal, and the bare root and status share the same executor. Brigadier
		// enforces integer ranges such as days 0 to 100000 or count 1 to 256 while parsing, so
		// handlers never see values outside them. The requires predicate on rule covers add,
		// remove and list together, while grant, convert, activate, sync and reset each carry
		// their own; status has none, so any source can run it.
		event.getDispatcher().register(
				// ── 玩家主命令入口:/dailyslot(= /dailyslot status) ──
				Commands.m_82127_("dailyslot")
						.executes(ctx -> status(ctx.getSource()))
						.then(Commands.m_82127_("status")
								.executes(ctx -> status(ctx.getSource())))
						// ── /dailyslot set <days> <slots> [slot]:不给 [slot] 时使用默认槽位 ──
						.then(Commands.m_82127_("set")
								.requires(s -> s.m_6761_(2))
								.then(Commands.m_82129_("days", IntegerArgumentType.integer(0, 100000))
										.then(Commands.m_82129_("slots", IntegerArgumentType.integer(0, 64))
												.executes(ctx -> setRule(ctx, null))
												.then(Commands.m_82129_("slot", StringArgumentType.word())
														.suggests(ALL_SLOT_SUGGESTIONS)
														.executes(ctx -> setRule(ctx, StringArgumentType.getString(ctx, "slot")))))))
						.then(Commands.m_82127_("rule")
								.requires(s -> s.m_6761_(2))
								.then(Commands.m_82127_("add")
										.then(Commands.m_82129_("day", IntegerArgumentType.integer(0, 1000000))
										.then(Commands.m_82129_("slot", StringArgumentType.word())
												.suggests(ALL_SLOT_SUGGESTIONS)
												.then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 256))
														.executes(DailySlotCommand::ruleAdd)))))
								.then(Commands.m_82127_("remove")
										.then(Commands.m_82129_("day", IntegerArgumentType.integer(0, 1000000))
										.then(Commands.m_82129_("slot", StringArgumentType.word())
												.suggests(ALL_SLOT_SUGGESTIONS)
												.executes(DailySlotCommand::ruleRemove))))
								.then(Commands.m_82127_("list")
										.executes(DailySlotCommand::ruleList)))
						// ── 管理员命令子树:grant / convert / activate / sync / reset ──
						.then(Commands.m_82127_("grant")
								.requires(s -> s.m_6761_(2))
								.then(Commands.m_82129_("targets", EntityArgument.m_91470_())
										.then(Commands.m_82129_("slot", StringArgumentType.word())
										.suggests(ALL_SLOT_SUGGESTIONS)
										.then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 256))
												.executes(DailySlotCommand::grant)))))
						.then(Commands.m_82127_("convert")
								.requires(s -> s.m_6761_(2))
								.then(Commands.m_82129_("targets", EntityArgument.m_91470_())
										.then(Commands.m_82129_("from", StringArgumentType.word())
										.suggests(NATIVE_SLOT_SUGGESTIONS)
										.then(Commands.m_82129_("count", IntegerArgumentType.integer(1, 256))
												.executes(DailySlotCommand::convert)))))
						.then(Commands.m_82127_("activate")
								.requires(s -> s.m_6761_(2))
								.then(Commands.m_82129_("targets", EntityArgument.m_91470_())
										.executes(DailySlotCommand::activate)))
						.then(Commands.m_82127_("sync")
								.requires(s -> s.m_6761_(2))
								.then(Commands.m_82129_("targets", EntityArgument.m_91470_())
										.executes(DailySlotCommand::sync)))
						.then(Commands.m_82127_("reset")
								.requires(s -> s.m_6761_(2))
								.then(Commands.m_82129_("targets", EntityArgument.m_91470_())
										.executes(DailySlotCommand::reset)))
		);
	}

	// ───────────────── /dailyslot status ─────────────────
	// 没有 ServerPlayer 上下文(控制台/命令方块)时只打印配置,返回周期天数;
	// 否则返回 daily_curio 已授予数 + 1。
	private static int status(CommandSourceStack source) {
		// All config values are read before the player check so console callers still get the full
		// config line.
		int interval = DailySlotConfig.intervalDays();
		int slots = DailySlotConfig.slotsPerGrant();
		int max = DailySlotConfig.maxSlotsPerType();
		int rules = DailySlotConfig.rules().size();

		// A non-positive max is shown as the unlimited message instead of a number: 0 prints
		// unlimited, 4 prints 4.
		MutableComponent maxText = max > 0
				? Component.m_237113_(String.valueOf(max))
				: Component.m_237110_(P + "command.unlimited");
		source.m_81352_(Component.m_237110_(
				P + "command.status.config",
				interval, slots, DailySlotHandler.slotName(DailySlotConfig.defaultSlot()), maxText, rules));

		ServerPlayer self = source.m_230896_();
		if (self == null) {
			return interval;
		}

		// Activation state gets its own line before the per-slot breakdown.
		source.m_81352_(Component.m_237110_(P + (DailySlotHandler.isUnlocked(self)
				? "command.status.active"
				: "command.status.inactive")));

		// The player's whole grant tag; each slot's count is looked up with the slot name as key,
		// and slots without a positive count are skipped.
		CompoundTag gt = DailySlotHandler.grantedOf(self);
		MutableComponent grantedText = Component.m_237113_("");
		// any stays true until the first listed slot, so the separator goes only between entries
		// and never before the first; still true after the loop means no slot had grants.
		boolean any = true;
		for (String s : DailySlotHandler.ALL_SLOTS) {
			int count = gt.m_128451_(s);
			if (count <= 0) continue;
			if (!any) grantedText.m_130946_("、");
			any = false;
			grantedText.m_7220_(Component.m_237110_(
					P + "command.status.item",
					DailySlotHandler.slotName(s), count, DailySlotHandler.actualSlots(self, s)));
		}
		if (any) {
			// Replaces the empty text with the none message when every count was zero or absent.
			grantedText = Component.m_237110_(P + "command.status.none");
		}
		source.m_81352_(Component.m_237110_(P + "command.status.mine", grantedText));
		return gt.m_128451_("daily_curio") + 1;
	}

	// ───────────────── /dailyslot set <days> <slots> [slot] ─────────────────
	// slot 为 null 时使用配置中的默认槽位;校验槽位后写入配置。
	private static int setRule(CommandContext<CommandSourceStack> ctx, String slotArg) {
		CommandSourceStack source = ctx.getSource();
		int days = IntegerArgumentType.getInteger(ctx, "days");
		int slots = IntegerArgumentType.getInteger(ctx, "slots");
		// Whether typed or taken from config, this is the slot passed to applyDailyRule.
		String defaultSlot = slotArg == null ? DailySlotConfig.defaultSlot() : slotArg;

		// The configured default is validated too, so a config holding an unknown slot name makes
		// a bare set fail with invalid_slot.
		if (!DailySlotHandler.ALL_SLOTS.contains(defaultSlot)) {
			source.m_81352_(Component.m_237110_(P + "command.invalid_slot", defaultSlot));
			return 0;
		}

		// A false result from the config layer is reported as not loaded, with no success message
		// and a result of 0.
		if (!DailySlotConfig.applyDailyRule(days, slots, defaultSlot)) {
			source.m_81352_(Component.m_237110_(P + "command.not_loaded"));
			return 0;
		}

		source.m_81352_(Component.m_237110_(
				P + "command.set.success", days, slots, DailySlotHandler.slotName(defaultSlot)));
		return 1;
	}

	// ───────────────── /dailyslot rule add/remove/list ─────────────────
	// add/remove 成功返回 1,失败返回 0;list 返回规则条数。
	private static int ruleAdd(CommandContext<CommandSourceStack> ctx) {
		CommandSourceStack source = ctx.getSource();
		int day = IntegerArgumentType.getInteger(ctx, "day");
		String slot = StringArgumentType.getString(ctx, "slot");
		int count = IntegerArgumentType.getInteger(ctx, "count");
		// Validation comes before addMilestone so an unknown word never reaches the config.
		if (!DailySlotHandler.ALL_SLOTS.contains(slot)) {
			source.m_81352_(Component.m_237110_(P + "command.invalid_slot", slot));
			return 0;
		}
		if (!DailySlotConfig.addMilestone(day, slot, count)) {
			source.m_81352_(Component.m_237110_(P + "command.not_loaded"));
			return 0;
		}
		source.m_81352_(Component.m_237110_(P + "command.rule.added",
				day, DailySlotHandler.slotName(slot), count));
		return 1;
	}

	private static int ruleRemove(CommandContext<CommandSourceStack> ctx) {
		CommandSourceStack source = ctx.getSource();
		int day = IntegerArgumentType.getInteger(ctx, "day");
		String slot = StringArgumentType.getString(ctx, "slot");
		// Unlike add, the slot is not checked against ALL_SLOTS; any false result from
		// removeMilestone is reported as a missing rule.
		if (!DailySlotConfig.removeMilestone(day, slot)) {
			source.m_81352_(Component.m_237110_(P + "command.rule.missing",
					day, DailySlotHandler.slotName(slot)));
			return 0;
		}
		source.m_81352_(Component.m_237110_(P + "command.rule.removed",
				day, DailySlotHandler.slotName(slot)));
		return 1;
	}

	private static int ruleList(CommandContext<CommandSourceStack> ctx) {
		CommandSourceStack source = ctx.getSource();
		List<DailySlotConfig.Rule> rules = DailySlotConfig.rules();
		// Returning 0 here keeps the result equal to the rule count even though a message is
		// printed.
		if (rules.isEmpty()) {
			source.m_81352_(Component.m_237110_(P + "command.rule.none"));
			return 0;
		}
		// One line per rule, in the order rules() returns them.
		for (DailySlotConfig.Rule r : rules) {
			source.m_81352_(Component.m_237110_(P + "command.rule.line",
					r.day, DailySlotHandler.slotName(r.slot), r.count));
		}
		return rules.size();
	}

	// ───────────────── /dailyslot grant <targets> <slot> <count> ─────────────────
	private static int grant(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		Collection<ServerPlayer> targets = EntityArgument.m_91477_(ctx, "targets");
		String slot = StringArgumentType.getString(ctx, "slot");
		int delta = IntegerArgumentType.getInteger(ctx, "count");
		// Checked before the loop, so a bad slot leaves every target unchanged.
		if (!DailySlotHandler.ALL_SLOTS.contains(slot)) {
			source.m_81352_(Component.m_237110_(P + "command.invalid_slot", slot));
			return 0;
		}

		for (ServerPlayer target : targets) {
			// The count adds to the stored total instead of replacing it: a player holding 3 who
			// is granted 2 is set to 5, and the message shows both 2 and 5.
			int newTotal = DailySlotHandler.grantedOf(target, slot) + delta;
			DailySlotHandler.setGranted(target, slot, newTotal);
			source.m_81352_(Component.m_237110_(
					P + "command.grant.success",
					target.m_7755_(), DailySlotHandler.slotName(slot), delta, newTotal));
		}
		// The result is the number of players affected, not the number of slots added.
		return targets.size();
	}

	// ───────────────── /dailyslot convert <targets> <from> <count> ─────────────────
	// 把原生饰品槽位转化为通用 daily_curio 槽位,返回转化总数。
	private static int convert(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		Collection<ServerPlayer> targets = EntityArgument.m_91477_(ctx, "targets");
		String from = StringArgumentType.getString(ctx, "from");
		int amount = IntegerArgumentType.getInteger(ctx, "count");
		// daily_curio is refused by name even if NATIVE_SLOTS lists it, so it can never be the
		// source of a conversion.
		if ("daily_curio".equals(from) || !DailySlotHandler.NATIVE_SLOTS.contains(from)) {
			source.m_81352_(Component.m_237110_(P + "command.invalid_slot", from));
			return 0;
		}

		int total = 0;
		for (ServerPlayer target : targets) {
			// The value returned, not amount, is what gets counted and shown; zero or less fails
			// that player only and the loop moves on.
			int converted = DailySlotHandler.convertToUniversal(target, from, amount);
			if (converted <= 0) {
				source.m_81352_(Component.m_237110_(
						P + "command.convert.failed", target.m_7755_(), DailySlotHandler.slotName(from)));
				continue;
			}
			// Example: with count 2, one player converting 2 and another converting 0 gives a
			// result of 2 plus one failure message.
			total += converted;
			// The success line shows the player's daily_curio total read after the conversion.
			source.m_81352_(Component.m_237110_(
					P + "command.convert.success", target.m_7755_(), converted,
					DailySlotHandler.slotName(from), DailySlotHandler.grantedOf(target, "daily_curio")));
		}
		return total;
	}

	// ───────────────── /dailyslot activate <targets> ─────────────────
	// 手动激活目标玩家,已激活时提示 already。
	private static int activate(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		Collection<ServerPlayer> targets = EntityArgument.m_91477_(ctx, "targets");
		for (ServerPlayer target : targets) {
			// changed only picks which message is sent; every target is counted in the result
			// either way.
			boolean changed = DailySlotHandler.activate(target);
			source.m_81352_(Component.m_237110_(
					changed ? P + "command.activate.success" : P + "command.activate.already",
					target.m_7755_()));
		}
		return targets.size();
	}

	// ───────────────── /dailyslot sync <targets> ─────────────────
	private static int sync(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		Collection<ServerPlayer> targets = EntityArgument.m_91477_(ctx, "targets");
		for (ServerPlayer target : targets) {
			// The player's current grant tag is handed to syncAll, whose boolean picks the success
			// or failed message for that player only.
			CompoundTag gt = DailySlotHandler.grantedOf(target);
			boolean allOk = DailySlotHandler.syncAll(target, gt);
			source.m_81352_(Component.m_237110_(
					allOk ? P + "command.sync.success" : P + "command.sync.failed",
					target.m_7755_()));
		}
		return targets.size();
	}

	// ───────────────── /dailyslot reset <targets> ─────────────────
	private static int reset(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		CommandSourceStack source = ctx.getSource();
		Collection<ServerPlayer> targets = EntityArgument.m_91477_(ctx, "targets");
		for (ServerPlayer target : targets) {
			// resetAll runs for each target with no check on its outcome, and success is reported
			// every time; the result is the target count.
			DailySlotHandler.resetAll(target);
			source.m_81352_(Component.m_237110_(
					P + "command.reset.success", target.m_7755_()));
		}
		return targets.size();
	}
}
