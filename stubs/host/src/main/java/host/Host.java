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
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import standin.Output;

public final class Host {
    private static Path gameDir = Path.of("run");
    private final boolean client;
    private final List<Loader> loaders = new ArrayList<>();
    private final MinecraftServer server = new MinecraftServer();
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

    /** A player joins, with operator rights (level 4) as in a single player world with cheats. */
    public ServerPlayer join(String name) {
        ServerPlayer joined = new ServerPlayer(server, server.overworld(), name);
        joined.setPermissionLevel(4);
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
                if (leaving == player && !server.getPlayerList().getPlayers().isEmpty()) {
                    player = server.getPlayerList().getPlayers().get(0);
                }
            }
            case "as" -> player = server.getPlayerList().getPlayerByName(words[1]);
            case "op" -> player.setPermissionLevel(Integer.parseInt(words[1]));
            case "wear" -> {
                Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(words[2]));
                if (item == null) {
                    Output.line("Unknown item " + words[2]);
                } else {
                    player.setItemSlot(EquipmentSlot.valueOf(words[1].toUpperCase(java.util.Locale.ROOT)), new ItemStack(item));
                }
            }
            case "glide" -> {
                if (words[1].equals("off")) {
                    player.stopFallFlying();
                    player.setDeltaMovement(Vec3.ZERO);
                } else {
                    player.startFallFlying();
                    player.setDeltaMovement(new Vec3(Double.parseDouble(words[1]), 0, Double.parseDouble(words[2])));
                }
            }
            case "sprint" -> {
                boolean off = words[1].equals("off");
                player.setSprinting(!off);
                player.setDeltaMovement(off ? Vec3.ZERO : new Vec3(Double.parseDouble(words[1]), 0, Double.parseDouble(words[2])));
            }
            case "food" -> Output.line("food " + player.getFoodData().getFoodLevel() + ", saturation " + player.getFoodData().getSaturationLevel()
                + ", exhaustion " + player.getFoodData().getExhaustionLevel());
            default -> Output.line("Unknown verb " + words[0] + "; verbs: tick [n], join <name>, leave [name], as <name>, op <level>,"
                + " wear <slot> <item>, glide <dx> <dz>|off, sprint <dx> <dz>|off, food, quit");
        }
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
    }
}
