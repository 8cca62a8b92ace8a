/*
 * Keeps extra commands outside the server's visible command tree. register stores each command in
 * a private dispatcher keyed by the public one. On every command event, route re-parses the input
 * against that private dispatcher when its first word names one of its roots. A command is routed
 * only if it was registered against the same dispatcher instance the server returns at execution
 * time, and the WeakHashMap lets a private tree be dropped along with its public dispatcher.
 */
package cn.ixvemex.generated.netshafloralboss;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "netsha_floral_boss")
public final class HiddenCommands {
    private HiddenCommands() {}

    private static final Map<CommandDispatcher<CommandSourceStack>,
        CommandDispatcher<CommandSourceStack>> TREES =
        new WeakHashMap<>();

    static void register(
        CommandDispatcher<CommandSourceStack> publicTree,
        LiteralArgumentBuilder<CommandSourceStack> command) {
        TREES.computeIfAbsent(publicTree,
            key -> new CommandDispatcher<>()).register(command);
    }

    @SubscribeEvent
    public static void execute(CommandEvent event) {
        CommandSourceStack source =
            event.getParseResults().getContext().getSource();
        route(event, source.m_81377_().m_129892_().m_82094_());
    }

    // Re-parses the command against the hidden tree when its root literal is registered there.
    static void route(CommandEvent event,
        CommandDispatcher<CommandSourceStack> publicTree) {
        ParseResults<CommandSourceStack> original =
            event.getParseResults();
        CommandSourceStack source =
            original.getContext().getSource();
        CommandDispatcher<CommandSourceStack> hidden =
            TREES.get(publicTree);
        if (hidden == null) return;
        StringReader reader = new StringReader(
            original.getReader().getString());
        // An optional leading slash is skipped and the start is recorded after it, so the re-parse
        // begins at the command name.
        if (reader.canRead() && reader.peek() == '/') reader.skip();
        int start = reader.getCursor();
        String name = reader.readUnquotedString();
        // Input whose first word is not a hidden root keeps its original parse.
        if (hidden.getRoot().getChild(name) == null) return;
        reader.setCursor(start);
        event.setParseResults(hidden.parse(reader, source));
    }
}
