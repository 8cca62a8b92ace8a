// The stand-in host: starts a server with the mods found on the class path loaded through their
// descriptors, a world and a player, then reads console lines. A line starting with "/" runs as a
// command of the current player; other lines are host verbs that stand in for what a player does.
// What players are told is printed. Start: ./run NNN_part [--client]
package host;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import standin.Output;

public final class Host {
    private static Path gameDir = Path.of("run");
    private final boolean client;
    private final List<Loader> loaders = new ArrayList<>();
    private final MinecraftServer server = new MinecraftServer(gameDir.resolve("world"));
    private ServerPlayer player;

    private Host(boolean client) {
        this.client = client;
    }

    public static Path gameDir() {
        return gameDir;
    }

    /** Starts the host in a game folder (config/ and the world live there); with client, the client side too. */
    public static Host start(Path dir, boolean client) {
        gameDir = dir;
        try {
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Bootstrap.bootStrap();
        Host host = new Host(client);
        for (Loader loader : List.of(new ForgeLoader(), new NeoForgeLoader(), new FabricModLoader())) {
            if (loader.load(client)) {
                host.loaders.add(loader);
            }
        }
        host.loaders.forEach(l -> l.setup(client));
        host.loaders.forEach(l -> l.serverStarting(host.server));
        host.player = host.join("Dev");
        return host;
    }

    public MinecraftServer server() {
        return server;
    }

    /** The player whose commands and actions the console lines are. */
    public ServerPlayer player() {
        return player;
    }

    public boolean isClient() {
        return client;
    }

    /**
     * A player joins, with operator rights (level 4) as in a single player world with cheats, and the
     * UUID an offline world gives that name. With the client, the first player to join is the one
     * the client plays as.
     */
    public ServerPlayer join(String name) {
        ServerPlayer joined = new ServerPlayer(server, server.overworld(), name);
        joined.setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
        joined.setPermissionLevel(4);
        if (client && Minecraft.getInstance().player == null) {
            Minecraft.getInstance().joinServer(server, joined);
        }
        server.getPlayerList().placeNewPlayer(joined);
        return joined;
    }

    /** Runs one console line and returns what was printed meanwhile. */
    public List<String> run(String line) {
        List<String> printed = new ArrayList<>();
        var previous = Output.sink;
        Output.sink = text -> {
            printed.add(text);
            previous.accept(text);
        };
        try {
            if (line.startsWith("/")) {
                server.getCommands().performPrefixedCommand(CommandSourceStack.of(player), line);
            } else if (!line.isBlank()) {
                verb(line.trim().split("\\s+"));
            }
        } finally {
            Output.sink = previous;
        }
        return printed;
    }

    private void verb(String[] words) {
        switch (words[0]) {
            case "tick" -> {
                int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < count; i++) {
                    server.tickServer();
                }
            }
            case "join" -> player = join(words[1]);
            case "leave" -> {
                ServerPlayer leaving = words.length > 1 ? server.getPlayerList().getPlayerByName(words[1]) : player;
                server.getPlayerList().remove(leaving);
                if (client && Minecraft.getInstance().player != null && Minecraft.getInstance().player.getUUID().equals(leaving.getUUID())) {
                    Minecraft.getInstance().disconnect();
                }
                if (leaving == player && !server.getPlayerList().getPlayers().isEmpty()) {
                    player = server.getPlayerList().getPlayers().get(0);
                }
            }
            case "as" -> player = server.getPlayerList().getPlayerByName(words[1]);
            case "op" -> player.setPermissionLevel(Integer.parseInt(words[1]));
            case "die" -> player.die(new DamageSource("generic", null));
            case "respawn" -> {
                if (player.getHealth() > 0.0F) {
                    Output.line(player.getScoreboardName() + " is not dead");
                } else {
                    player = server.getPlayerList().respawn(player, false);
                }
            }
            case "break" -> {
                BlockPos pos = blockPos(words, 1);
                String block = player.level().getBlockState(pos).toString();
                boolean broken = player.gameMode.destroyBlock(pos);
                Output.line(player.getScoreboardName() + (broken ? " broke " : " could not break ") + block + " at " + pos);
            }
            case "attack" -> {
                if (words[1].equals("block")) {
                    player.gameMode.handleBlockBreakAction(blockPos(words, 2), ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, Direction.UP, 320, 0);
                } else {
                    ServerPlayer target = target(words[1]);
                    if (target != null) {
                        player.attack(target);
                    }
                }
            }
            case "use" -> {
                InteractionResult result = switch (words[1]) {
                    case "item" -> player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
                    case "block" -> {
                        BlockPos pos = blockPos(words, 2);
                        BlockHitResult hit = new BlockHitResult(new Vec3(pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5), Direction.UP, pos, false);
                        yield player.gameMode.useItemOn(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND, hit);
                    }
                    case "entity" -> {
                        ServerPlayer target = target(words[2]);
                        yield target == null ? null : player.interactOn(target, InteractionHand.MAIN_HAND);
                    }
                    default -> null;
                };
                if (result != null) {
                    Output.line(player.getScoreboardName() + " " + String.join(" ", words) + ": " + result);
                }
            }
            case "key" -> {
                KeyMapping key = KeyMapping.get(words[1]);
                if (key == null) {
                    Output.line("No key mapping " + words[1]);
                } else {
                    key.click();
                    Minecraft.getInstance().tick();
                }
            }
            case "hud" -> {
                GuiGraphics graphics = new GuiGraphics(Minecraft.getInstance());
                Minecraft.getInstance().gui.render(graphics, 0.0F);
                graphics.drawnText.forEach(text -> Output.line("[hud] " + text));
                if (graphics.drawnText.isEmpty()) {
                    Output.line("[hud] nothing drawn");
                }
            }
            default -> Output.line("Unknown verb " + words[0] + "; verbs: tick [n], join <name>, leave [name], as <name>, op <level>, die, respawn, "
                + "break <x y z>, attack block <x y z>, attack <player>, use item, use block <x y z>, use entity <player>, key <mapping> (client), hud (client), quit");
        }
    }

    private static BlockPos blockPos(String[] words, int from) {
        return new BlockPos(Integer.parseInt(words[from]), Integer.parseInt(words[from + 1]), Integer.parseInt(words[from + 2]));
    }

    /** The player of this name (players are the entities of the stand-in's world); told when there is none. */
    private ServerPlayer target(String name) {
        ServerPlayer target = server.getPlayerList().getPlayerByName(name);
        if (target == null) {
            Output.line("No player " + name);
        }
        return target;
    }

    /** Constructs a mod's entry class with the arguments its constructor asks for, out of those given. */
    static Object construct(Class<?> type, Object... available) {
        Constructor<?> constructor = type.getDeclaredConstructors()[0];
        Object[] args = new Object[constructor.getParameterCount()];
        for (int i = 0; i < args.length; i++) {
            Class<?> wanted = constructor.getParameterTypes()[i];
            for (Object candidate : available) {
                if (wanted.isInstance(candidate)) {
                    args[i] = candidate;
                }
            }
            if (args[i] == null) {
                throw new IllegalStateException(type + " asks for a " + wanted + " that the loader does not give");
            }
        }
        try {
            constructor.setAccessible(true);
            return constructor.newInstance(args);
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + type.getName() + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        boolean client = List.of(args).contains("--client");
        Host host = start(Path.of(System.getProperty("host.dir", "run")), client);
        System.out.println("Started with " + host.player.getScoreboardName() + " online. Type commands (/...) or verbs; quit to stop.");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            host.run(line.trim());
        }
        host.server.saveEverything(false, true, true);
    }
}
