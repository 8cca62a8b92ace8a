package cn.ixvemex.generated.generatedmod;

public final class HungerFlightEvents {
    /**
     * Keyed by identity, and holds only the snapshot from the current tick. The entry is removed
     * when Post finishes.
     */
    private static final java.util.Map<net.minecraft.server.level.ServerPlayer, TickStart> TICK_STARTS = new java.util.IdentityHashMap<>();

    private record TickStart(double x, double z, float exhaustion) {}

    // Position at the end of each player's last tick. Movement packets are handled between ticks,
    // so the distance flown is measured from here. Weak keys so players are not kept.
    private static final java.util.Map<net.minecraft.server.level.ServerPlayer, net.minecraft.world.phys.Vec3> LAST_POSITIONS = new java.util.WeakHashMap<>();

    @net.neoforged.bus.api.SubscribeEvent
    public void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Pre event) {
        if (event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player) {
            // Snapshot taken before the tick, so Post can measure the movement since the last tick
            // and the exhaustion gained during this tick.
            net.minecraft.world.phys.Vec3 last = LAST_POSITIONS.get(player);
            // A jump past vanilla's elytra move limit (300, squared) since the last tick is a
            // teleport or a dimension change, not flight, so it is not charged.
            if (last != null && last.distanceToSqr(player.position()) > 300.0D) last = null;
            double startX = last != null ? last.x : player.getX();
            double startZ = last != null ? last.z : player.getZ();
            TICK_STARTS.put(player, new TickStart(startX, startZ, player.getFoodData().getExhaustionLevel()));
        }
    }

    @net.neoforged.bus.api.SubscribeEvent
    public void onPlayerTick(net.neoforged.neoforge.event.tick.PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof net.minecraft.server.level.ServerPlayer player)) return;
        TickStart start = TICK_STARTS.get(player);
        if (start == null) return;

        // Runs before the flight cost is added, so the world multiplier never scales the flight
        // cost itself.
        applyWorldMultiplier(player, start);

        if (HungerFlightConfig.ENABLED.get()
                && player.level().getGameRules().getBoolean(HungerFlightGameRules.FLIGHT_HUNGER)
                && player.isFallFlying()
                && !player.isSpectator()
                && player.getFoodData().getFoodLevel() > 0
                && isAllowedElytra(player)) {
            double dx = player.getX() - start.x();
            double dz = player.getZ() - start.z();
            // Uses the horizontal distance, as sprinting does. Moving 1 block in a tick gives 0.1, and
            // moving 2 blocks gives 0.2.
            float sprintExhaustion = (float) Math.sqrt(dx * dx + dz * dz) * 0.1F;
            float amount = sprintExhaustion
                    * HungerFlightConfig.FLIGHT_MULTIPLIER.get().floatValue();
            if (amount > 0) {
                player.causeFoodExhaustion(amount);
                // Runs on ticks where tickCount is a multiple of 20, so the message shows about
                // once per second.
                if (HungerFlightConfig.FEEDBACK.get() && player.tickCount % 20 == 0) {
                    player.displayClientMessage(net.minecraft.network.chat.Component.translatable("message.hunger_flight.consuming"), true);
                }
            }
        }
        // Removed on every path that reaches here, so the map does not keep players.
        TICK_STARTS.remove(player);
        LAST_POSITIONS.put(player, player.position());
    }

    private static boolean isAllowedElytra(net.minecraft.server.level.ServerPlayer player) {
        return !HungerFlightConfig.VANILLA_ONLY.get()
                || player.getItemBySlot(net.minecraft.world.entity.EquipmentSlot.CHEST).is(net.minecraft.world.item.Items.ELYTRA);
    }

    // Scales the exhaustion gained during this tick from other sources by the world multiplier
    private static void applyWorldMultiplier(net.minecraft.server.level.ServerPlayer player, TickStart start) {
        if (start == null) return;
        float before = start.exhaustion();
        float current = player.getFoodData().getExhaustionLevel();
        float delta = current - before;
        double multiplier = HungerFlightConfig.WORLD_MULTIPLIER.get();
        if (delta > 0 && multiplier != 1.0) {
            // Adds delta times (m minus 1). For example, a delta of 0.5 with m = 2 adds 0.5, which
            // doubles the gain. With m = 0 it adds -0.5, which cancels the gain.
            player.getFoodData().addExhaustion(delta * ((float) multiplier - 1.0F));
        }
    }
}
