/*
 * Builds one NeoForge config spec from every ConfigCatalog entry and writes a first unified file
 * from older settings when none exists. Each load of that file becomes fresh config objects.
 * register() runs migration, upgrades the file, registers the spec and listens for config events.
 * loaded() copies all values into snapshot, rebuilds the client settings at once, and rebuilds the
 * gameplay configs on the server thread when a server is running.
 */
package cn.ixvemex.generated.bossbossaibgmbossai;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class UnifiedConfig {
  public static final String FILE = "terraria_echoes.toml";
  private static final Consumer<String> WARNING = message -> System
      .getLogger(UnifiedConfig.class.getName())
      .log(System.Logger.Level.WARNING, message);
  private static final Map<String, ModConfigSpec.ConfigValue<?>> VALUES =
      new LinkedHashMap<>();
  public static final ModConfigSpec SPEC;
  public static volatile VisualConfig visual =
      VisualConfig.parse(new Properties(), WARNING);
  public static volatile String triggerKey = "jump";
  public static volatile int revision;
  private static volatile Map<String, Object> snapshot = Map.of();

  static {
    var builder = new ModConfigSpec.Builder();
    var catalog = ConfigCatalog.entries();
    catalog.forEach((key, entry) -> {
      // Each dot-separated segment except the last becomes a nested section. For
      // client.sigilTriggerKey, "client" is pushed, "sigilTriggerKey" becomes the option name, and
      // the matching pop below closes the one section.
      var parts = key.split("\\.");
      for (int i = 0; i < parts.length - 1; i++)
        builder.translation(
            "config.terraria_echoes.category." + parts[i]).push(parts[i]);
      String unit = key.endsWith("Ticks")
          ? "；20 tick 为 1 秒" : "";
      String leaf = key.substring(key.lastIndexOf('.') + 1);
      // The comment joins the catalog description with a tick-unit note for keys ending in Ticks.
      // It adds the default and range only for numeric entries, followed by a scope note chosen by
      // the client. prefix.
      builder.comment(ConfigLabels.description(key) + unit + "。"
          + (entry.fallback() instanceof Number
          ? "默认：" + entry.fallback() + "；范围："
          + entry.min() + " ~ " + entry.max() + "。" : "")
          + (key.startsWith("client.")
          ? "本机画面音效与按键。" : "由服务器决定；新实体采用新参数。"))
          .translation("config.terraria_echoes.option." + leaf);
      Object value = entry.fallback();
      ModConfigSpec.ConfigValue<?> option;
      // The option type follows the fallback's runtime type. Anything that is not an Integer,
      // Double or Boolean must be a string that ConfigCatalog.validKey accepts.
      if (value instanceof Integer fallback)
        option = builder.defineInRange(leaf, fallback,
            (int) entry.min(), (int) entry.max());
      else if (value instanceof Double fallback)
        option = builder.defineInRange(leaf, fallback,
            entry.min(), entry.max());
      else if (value instanceof Boolean fallback)
        option = builder.define(leaf, fallback);
      else
        option = builder.define(leaf, value,
            item -> item instanceof String text && ConfigCatalog.validKey(text));
      VALUES.put(key, option);
      builder.pop(parts.length - 1);
    });
    SPEC = builder.build();
  }

  private UnifiedConfig() {}

  public static void register(ModContainer container, IEventBus bus) {
    // Migration and the upgrade pass both run on the file before registerConfig hands it to the
    // config system.
    migrate(FMLPaths.CONFIGDIR.get());
    ConfigUpgrade.file(
        FMLPaths.CONFIGDIR.get().resolve(FILE), WARNING);
    container.registerConfig(ModConfig.Type.COMMON, SPEC, FILE);
    bus.addListener(UnifiedConfig::loaded);
  }

  private static void migrate(Path folder) {
    Path target = folder.resolve(FILE);
    // Migration never touches an existing unified file, and it stops when EchoesMigration reports
    // a successful copy.
    if (Files.exists(target))
      return;
    if (EchoesMigration.copyConfig(folder, WARNING))
      return;
    Properties legacy = ConfigCatalog.legacy(folder, WARNING);
    if (legacy.isEmpty())
      return;
    ConfigUpgrade.properties(legacy);
    // For each attack and each phase from 1 to 3 that has at least one legacy key, this sets the
    // override flag to true, keeping any override value already present.
    for (String attack : BattlePatterns.KEYS)
      for (int phase = 1; phase <= 3; phase++) {
        String prefix = "battle.attack." + attack + ".phase." + phase + ".";
        if (legacy.stringPropertyNames().stream()
            .anyMatch(key -> key.startsWith(prefix)))
          legacy.putIfAbsent(prefix + "override", "true");
      }
    var toml = new StringBuilder(
        "# 由旧配置首次迁移；旧文件只保留作备份，此后仅本文件生效。\n");
    ConfigCatalog.entries().forEach((key, entry) -> {
      String raw = legacy.getProperty(key);
      // A per-attack phase key missing from the legacy file falls back to the shared phase key.
      // For example, battle.attack.X.phase.2.count reads battle.phase.2.count. Override keys are
      // left out of this fallback.
      if (raw == null && key.startsWith("battle.attack.")
          && key.contains(".phase.") && !key.endsWith(".override"))
        raw = legacy.getProperty(
            "battle." + key.substring(key.indexOf("phase.")));
      Object value = entry.validate(raw);
      toml.append(key).append(" = ");
      if (value instanceof String text)
        toml.append('"').append(text).append('"');
      else
        toml.append(value);
      toml.append('\n');
    });
    try {
      Files.createDirectories(folder);
      // CREATE_NEW fails instead of overwriting a file that appeared in the meantime. Any
      // IOException is only logged, and the legacy files stay as they were.
      Files.writeString(target, toml, StandardCharsets.UTF_8,
          StandardOpenOption.CREATE_NEW);
    } catch (IOException error) {
      WARNING.accept("统一配置迁移失败，旧文件未改动："
          + error.getMessage());
    }
  }

  private static void loaded(ModConfigEvent event) {
    // Only loading and reloading of this spec rebuild anything.
    if (event.getConfig().getSpec() != SPEC
        || event instanceof ModConfigEvent.Unloading)
      return;
    var next = new LinkedHashMap<String, Object>();
    VALUES.forEach((key, value) -> next.put(key, value.get()));
    snapshot = Map.copyOf(next);
    visual = VisualConfig.parse(ConfigCatalog.section(next, "client."), WARNING);
    PresentationConfig.current = PresentationConfig.parse(
        ConfigCatalog.section(next, "client."), WARNING);
    triggerKey = (String) next.get("client.sigilTriggerKey");
    revision++;
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    // With a server running, the gameplay configs are swapped on its thread, and each online
    // player is then sent the current sigil and relic switches. Without a server, they are applied
    // directly on the calling thread.
    if (server != null)
      server.execute(() -> {
        applyGameplay(next);
        for (var player : server.getPlayerList().getPlayers())
          PacketDistributor.sendToPlayer(player,
              new AccessoryNetwork.Settings(ContentConfig.current.sigilEnabled,
                  ContentConfig.current.relicEnabled));
      });
    else
      applyGameplay(next);
  }

  /**
   * Rebuilds the gameplay configs from the last loaded snapshot, which is empty before the first
   * load.
   */
  public static void applyGameplay() {
    applyGameplay(snapshot);
  }

  private static void applyGameplay(Map<String, Object> values) {
    // The battle section feeds two configs, the content section four and the golem section three.
    // Each one is replaced whole by a newly parsed object.
    BattleConfig.current =
        BattleConfig.parse(ConfigCatalog.section(values, "battle."), WARNING);
    ChampionConfig.current =
        ChampionConfig.parse(ConfigCatalog.section(values, "battle."), WARNING);
    var content = ConfigCatalog.section(values, "content.");
    ContentConfig.current = ContentConfig.parse(content, WARNING);
    GuardianHeartConfig.current = GuardianHeartConfig.parse(content, WARNING);
    EchoAccessoryConfig.current =
        EchoAccessoryConfig.parse(content, WARNING);
    TuningConfig.current = TuningConfig.parse(content, WARNING);
    GolemConfig.current =
        GolemConfig.parse(ConfigCatalog.section(values, "golem."), WARNING);
    GolemCombatConfig.current =
        GolemCombatConfig.parse(ConfigCatalog.section(values, "golem."), WARNING);
    GolemAttackConfig.current =
        GolemAttackConfig.parse(ConfigCatalog.section(values, "golem."), WARNING);
  }
}
