// Stand-in for Minecraft's EnderDragonPhase: the dragon's phases, by id, each making its instance.
package net.minecraft.world.entity.boss.enderdragon.phases;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPhase<T extends DragonPhaseInstance> {
    private static final List<EnderDragonPhase<?>> PHASES = new ArrayList<>();
    /**
     * Each phase built through plain shares the PlainDragonPhase class here, where Minecraft gives
     * each phase its own class and behaviour.
     */
    public static final EnderDragonPhase<PlainDragonPhase> HOLDING_PATTERN = plain("HoldingPattern", false);
    public static final EnderDragonPhase<PlainDragonPhase> STRAFE_PLAYER = plain("StrafePlayer", false);
    public static final EnderDragonPhase<PlainDragonPhase> LANDING_APPROACH = plain("LandingApproach", false);
    public static final EnderDragonPhase<PlainDragonPhase> LANDING = plain("Landing", false);
    public static final EnderDragonPhase<PlainDragonPhase> TAKEOFF = plain("Takeoff", false);
    public static final EnderDragonPhase<DragonSittingFlamingPhase> SITTING_FLAMING =
        create("SittingFlaming", (dragon, phase) -> new DragonSittingFlamingPhase(dragon));
    public static final EnderDragonPhase<PlainDragonPhase> SITTING_SCANNING = plain("SittingScanning", true);
    public static final EnderDragonPhase<PlainDragonPhase> SITTING_ATTACKING = plain("SittingAttacking", true);
    public static final EnderDragonPhase<DragonChargePlayerPhase> CHARGING_PLAYER =
        create("ChargingPlayer", (dragon, phase) -> new DragonChargePlayerPhase(dragon));
    public static final EnderDragonPhase<PlainDragonPhase> DYING = plain("Dying", false);
    public static final EnderDragonPhase<PlainDragonPhase> HOVERING = plain("Hover", false);

    private final int id;
    private final String name;
    private final BiFunction<EnderDragon, EnderDragonPhase<T>, T> factory;

    private EnderDragonPhase(int id, String name, BiFunction<EnderDragon, EnderDragonPhase<T>, T> factory) {
        this.id = id;
        this.name = name;
        this.factory = factory;
    }

    private static <T extends DragonPhaseInstance> EnderDragonPhase<T> create(String name, BiFunction<EnderDragon, EnderDragonPhase<T>, T> factory) {
        EnderDragonPhase<T> phase = new EnderDragonPhase<>(PHASES.size(), name, factory);
        PHASES.add(phase);
        return phase;
    }

    private static EnderDragonPhase<PlainDragonPhase> plain(String name, boolean sitting) {
        return create(name, (dragon, phase) -> new PlainDragonPhase(dragon, phase, sitting));
    }

    public T createInstance(EnderDragon dragon) {
        return factory.apply(dragon, this);
    }

    public int getId() {
        return id;
    }

    /** The phase with that id; the holding pattern for an unknown one. */
    public static EnderDragonPhase<?> getById(int id) {
        return id >= 0 && id < PHASES.size() ? PHASES.get(id) : HOLDING_PATTERN;
    }

    public static int getCount() {
        return PHASES.size();
    }

    @Override
    public String toString() {
        return name + " (#" + id + ")";
    }
}
