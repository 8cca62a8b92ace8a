// Stand-in for SlashBlade's CapabilityInputState: the input state every living entity carries.
package mods.flammpfeil.slashblade.capability.inputstate;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.WeakHashMap;
import mods.flammpfeil.slashblade.util.InputCommand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.capabilities.Capability;

public class CapabilityInputState {
    public static final Capability<IInputState> INPUT_STATE = new Capability<>("slashblade:inputstate");
    private static final Map<LivingEntity, IInputState> STATES = new WeakHashMap<>();

    static {
        INPUT_STATE.attach(holder -> holder instanceof LivingEntity living
            ? STATES.computeIfAbsent(living, l -> new InputState()) : null);
    }

    private static final class InputState implements IInputState {
        private final EnumSet<InputCommand> commands = EnumSet.noneOf(InputCommand.class);
        private final EnumMap<InputCommand, Long> pressTimes = new EnumMap<>(InputCommand.class);

        @Override
        public EnumSet<InputCommand> getCommands() {
            return commands;
        }

        @Override
        public EnumMap<InputCommand, Long> getLastPressTimes() {
            return pressTimes;
        }
    }
}
