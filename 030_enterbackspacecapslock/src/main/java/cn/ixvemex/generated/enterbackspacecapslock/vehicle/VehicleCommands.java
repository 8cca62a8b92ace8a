/*
 * Adds the vcsummon command tree when Forge fires RegisterCommandsEvent, and each leaf delegates
 * to a VehicleManager method. The manage, rule and bind branches are built as separate builders,
 * and each gets a requires predicate on the source with the value 2 when it is attached to the
 * root; share gets no such predicate. Each executes block returns the count or success flag that
 * its branch computes.
 */
package cn.ixvemex.generated.enterbackspacecapslock.vehicle;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "enter_backspace_capslock")
public final class VehicleCommands {

    private VehicleCommands() {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event) {
        // Leaf of "manage player <player> clear". It resolves the player argument from the
        // enclosing node and passes a null vehicle name, which is what sets this leaf apart from
        // namedClear.
        LiteralArgumentBuilder<CommandSourceStack> clear = Commands.m_82127_("clear")
                .executes(ctx -> {
                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                    return VehicleManager.clearPlayer(target, null);
                });
        // Sibling of clear under the same player argument. greedyString takes the rest of the
        // input, so a vehicle name containing spaces arrives whole.
        RequiredArgumentBuilder<CommandSourceStack, String> namedClear =
                Commands.m_82129_("vehicle", StringArgumentType.greedyString()).executes(ctx -> {
                    ServerPlayer target = EntityArgument.m_91474_(ctx, "player");
                    return VehicleManager.clearPlayer(target, StringArgumentType.getString(ctx, "vehicle"));
                });
        LiteralArgumentBuilder<CommandSourceStack> manage = Commands.m_82127_("manage")
                .then(Commands.m_82127_("player").then(Commands.m_82129_("player", EntityArgument.m_91466_())
                        .then(clear).then(namedClear)));

        // Toggles a global flag in VehicleManager, then sends feedback whose translation key is
        // chosen by the new value; it returns 1 on every run.
        LiteralArgumentBuilder<CommandSourceStack> rule = Commands.m_82127_("rule")
                .then(Commands.m_82127_("doplayerbind").then(Commands.m_82129_("enabled", BoolArgumentType.bool())
                        .executes(ctx -> {
                            boolean enabled = BoolArgumentType.getBool(ctx, "enabled");
                            VehicleManager.setPlayerBindingEnabled(enabled);
                            ctx.getSource().m_288197_(() -> Component.m_237115_(
                                    enabled ? "vehicle.command.binding_enabled" : "vehicle.command.binding_disabled"), true);
                            return 1;
                        })));

        LiteralArgumentBuilder<CommandSourceStack> bind = Commands.m_82127_("bind")
                .then(Commands.m_82129_("players", EntityArgument.m_91470_())
                        .then(Commands.m_82129_("vehicle", StringArgumentType.greedyString()).executes(ctx -> {
                            // Adds up what bindByName returns for each selected player; for
                            // example, two players each returning 1 give a result of 2, which is
                            // both reported and returned.
                            int count = 0;
                            String name = StringArgumentType.getString(ctx, "vehicle");
                            for (ServerPlayer target : EntityArgument.m_91477_(ctx, "players")) {
                                count += VehicleManager.bindByName(target, name);
                            }
                            // Copied to a final local because the feedback lambda cannot capture
                            // count, which the loop reassigns.
                            final int result = count;
                            ctx.getSource().m_288197_(() -> Component.m_237110_("vehicle.command.bind_result", result), true);
                            return result;
                        })));

        // The only branch without a requires predicate. "request" is a single word parsed as a
        // UUID, and decideShare acts for the player behind the command source.
        LiteralArgumentBuilder<CommandSourceStack> share = Commands.m_82127_("share")
                .then(Commands.m_82129_("request", StringArgumentType.word())
                        .then(Commands.m_82129_("accepted", BoolArgumentType.bool()).executes(ctx -> {
                            // Any exception, for example UUID.fromString rejecting a malformed id
                            // or one thrown by the source lookup or decideShare, becomes a return
                            // of 0 with no message shown.
                            try {
                                VehicleManager.decideShare(ctx.getSource().m_81375_(),
                                        UUID.fromString(StringArgumentType.getString(ctx, "request")),
                                        BoolArgumentType.getBool(ctx, "accepted"));
                                return 1;
                            } catch (Exception ignored) {
                                return 0;
                            }
                        })));

        // The requires predicates are applied here rather than on the builders above, so the three
        // admin branches are reachable only when the check on the source with 2 passes, while
        // share is always reachable.
        event.getDispatcher().register(Commands.m_82127_("vcsummon")
                .then(manage.requires(source -> source.m_6761_(2)))
                .then(rule.requires(source -> source.m_6761_(2)))
                .then(bind.requires(source -> source.m_6761_(2)))
                .then(share));
    }
}
