/*
 * Registers an operator-only `netsha_state` command tree that inspects and forces the mod's
 * progression state for the player who runs it. Each subcommand reads or writes state kept by
 * AwakeningEvents, VoidEnding, FinalDeparture, FinaleMemory and RealmTravel. It reports through
 * translation keys built by msg and returns 1 on success or 0 on refusal. Several writes go
 * through helpers that return false when they cannot apply or persist a change; the command then
 * sends a "disk" error and stops. The assembled root is handed to HiddenCommands.register at the
 * end of registration.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class StateCommands {
	/**
	 * Builds a translatable component whose key is the given suffix under "command.netsha.", with
	 * args filling the translation's placeholders; for example msg("bound") looks up
	 * "command.netsha.bound".
	 */
	private static Component msg(String key, Object... args) {
		return Component.m_237110_("command.netsha." + key, args);
	}

	/**
	 * The hidden, bind and meta subcommands proceed only when none of these four conditions holds;
	 * any one of them makes the command reply "blocked".
	 */
	private static boolean available(ServerPlayer player) {
		return !FinalDeparture.freeFromBinding(player)
				&& !FinalDeparture.fighting(player)
				&& !FinalDeparture.pending(player)
				&& !VoidEnding.cinematic(player);
	}

	@SubscribeEvent
	public static void register(RegisterCommandsEvent event) {
		// Permission level 2 or higher is required for every subcommand, because they are all
		// attached below this root.
		LiteralArgumentBuilder<CommandSourceStack> root = Commands.m_82127_("netsha_state")
				.requires(source -> source.m_6761_(2));
		root.then(Commands.m_82127_("status").executes(context -> {
			ServerPlayer player = context.getSource().m_81375_();
			// Reports, in order, the server-wide awakening value, the hidden flag, the binding
			// flag, the FinalDeparture Stage number and the completion flag.
			player.m_213846_(msg("status", AwakeningEvents.globalValue(player.f_8924_),
					AwakeningEvents.isHidden(player.f_8924_), VoidEnding.bound(player),
					FinalDeparture.record(player).m_128451_("Stage"), FinalDeparture.done(player)));
			return 1;
		}));
		root.then(Commands.m_82127_("awakening").then(Commands.m_82127_("set")
				.then(Commands.m_82129_("value", IntegerArgumentType.integer(0, 1000000)).executes(context -> {
					int value = IntegerArgumentType.getInteger(context, "value");
					// Values below 9 are refused while a hidden encounter is active in the
					// overworld; values of 9 and above pass straight to the setter.
					if (value < 9 && HiddenEncounter.active(
							context.getSource().m_81377_().m_129783_())) {
						context.getSource().m_81352_(msg("awakening_active"));
						return 0;
					}
					// The success message is sent only after debugAwakening returns true.
					if (!AwakeningEvents.debugAwakening(context.getSource().m_81377_(), value)) {
						context.getSource().m_81352_(msg("disk"));
						return 0;
					}
					// Passing false sends the success text to the sender only and does not
					// broadcast it to other operators.
					context.getSource().m_288197_(() -> msg("awakening", value), false);
					return 1;
				}))));
		root.then(Commands.m_82127_("hidden").executes(context -> {
			ServerPlayer player = context.getSource().m_81375_();
			// Unlike bind, hidden also refuses a player who is already bound.
			if (!available(player) || VoidEnding.bound(player)) {
				context.getSource().m_81352_(msg("blocked"));
				return 0;
			}
			// Forces the awakening value to 9, the same threshold that the awakening set guard
			// compares against.
			if (!AwakeningEvents.debugAwakening(player.f_8924_, 9)) {
				context.getSource().m_81352_(msg("disk"));
				return 0;
			}
			// The boss dimension may not be loaded. When it is, its saved data gets arrival set
			// and is marked dirty so the flag is written on the next save.
			ServerLevel arena = player.f_8924_.m_129880_(RealmTravel.BOSS);
			if (arena != null) {
				RealmTravel.data(arena).arrival = true;
				RealmTravel.data(arena).m_77762_();
			}
			player.m_213846_(msg("hidden"));
			return 1;
		}));
		root.then(Commands.m_82127_("bind").then(Commands.m_82127_("confirm").executes(context -> {
			ServerPlayer player = context.getSource().m_81375_();
			if (!available(player)) {
				context.getSource().m_81352_(msg("blocked"));
				return 0;
			}
			if (!VoidEnding.debugBind(player)) {
				context.getSource().m_81352_(msg("disk"));
				return 0;
			}
			player.m_213846_(msg("bound"));
			return 1;
		})));
		root.then(Commands.m_82127_("password").executes(context -> {
			ServerPlayer player = context.getSource().m_81375_();
			// When identity returns null, the command fails with 0 and sends no message.
			String code = FinaleMemory.identity(player);
			if (code == null) {
				return 0;
			}
			player.m_213846_(msg("password", code, FinaleMemory.player(player).m_128451_("Mask")));
			return 1;
		}));
		root.then(Commands.m_82127_("fragments").then(Commands.m_82127_("complete")
				.then(Commands.m_82127_("confirm").executes(context -> {
					ServerPlayer player = context.getSource().m_81375_();
					if (FinaleMemory.identity(player) == null) {
						return 0;
					}
					CompoundTag data = FinaleMemory.player(player);
					// The previous Mask is kept so that a failed save can restore the in-memory
					// record, leaving memory and disk in agreement.
					int old = data.m_128451_("Mask");
					data.m_128405_("Mask", 1023);
					if (!FinaleMemory.save(player)) {
						data.m_128405_("Mask", old);
						return 0;
					}
					player.m_213846_(msg("fragments"));
					return 1;
				}))));
		root.then(Commands.m_82127_("meta")
				.then(Commands.m_82127_("confirm").executes(context -> {
					ServerPlayer player = context.getSource().m_81375_();
					if (!available(player)) {
						context.getSource().m_81352_(msg("blocked"));
						return 0;
					}
					// Capture runs before binding, and Stage and Next are written only after both
					// calls report success.
					if (!FinaleMemory.capture(player)) {
						context.getSource().m_81352_(msg("disk"));
						return 0;
					}
					if (!VoidEnding.debugBind(player)) {
						context.getSource().m_81352_(msg("disk"));
						return 0;
					}
					CompoundTag record = FinalDeparture.record(player);
					record.m_128405_("Stage", 3);
					// Next is the overworld game time plus 20 ticks; at game time 1000 it becomes
					// 1020.
					record.m_128356_("Next", player.f_8924_.m_129783_().m_46467_() + 20L);
					// Marks the FinalDeparture record as changed so the direct edits to Stage and
					// Next are saved.
					FinalDeparture.dirty(player);
					player.m_213846_(msg("meta"));
					return 1;
				})));
		root.then(Commands.m_82127_("liberate")
				.then(Commands.m_82127_("confirm").executes(context -> {
					ServerPlayer player = context.getSource().m_81375_();
					// Liberate uses its own check instead of available: it also refuses during the
					// ending, but it does not look at binding or the void cinematic.
					if (FinalDeparture.fighting(player) || FinalDeparture.ending(player)
							|| FinalDeparture.pending(player)) {
						context.getSource().m_81352_(msg("blocked"));
						return 0;
					}
					// Only a complete finale memory lets the record move to Stage 5; otherwise the
					// command returns 0 without a message.
					if (!FinaleMemory.complete(player)) {
						return 0;
					}
					CompoundTag record = FinalDeparture.record(player);
					record.m_128405_("Stage", 5);
					record.m_128379_("Released", false);
					FinalDeparture.dirty(player);
					player.m_213846_(msg("liberated"));
					return 1;
				})));
		// The two meta_battle branches are declared separately under the same literal, and
		// Brigadier merges them into one node with summon and clear children.
		root.then(Commands.m_82127_("meta_battle").then(Commands.m_82127_("summon")
				.executes(context -> MetaBattle.summon(context.getSource()))));
		root.then(Commands.m_82127_("meta_battle").then(Commands.m_82127_("clear")
				.executes(context -> MetaBattle.clear(context.getSource()))));
		root.then(Commands.m_82127_("dialogue_item").executes(context -> {
			ServerPlayer player = context.getSource().m_81375_();
			// Adding the journal fails when the inventory has no room, and the player is then told
			// to free a slot; on success a confirmation is sent instead.
			if (!player.m_150109_().m_36054_(new ItemStack(GeneratedMod.KNIGHT_JOURNAL.get()))) {
				player.m_213846_(ModText.component("背包没有空位，请腾出一个格子后再试。"));
				return 0;
			}
			player.m_213846_(ModText.component("对话手记已交给你。"));
			return 1;
		}));
		// root is not registered in this method; it is passed along with the dispatcher to
		// HiddenCommands.register after every branch above has been attached.
		HiddenCommands.register(event.getDispatcher(), root);
	}

	/**
	 * The constructor is private because only the static event handler is used.
	 */
	private StateCommands() {
	}
}
