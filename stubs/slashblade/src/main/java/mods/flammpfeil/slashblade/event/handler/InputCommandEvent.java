// Stand-in for SlashBlade's InputCommandEvent: a player's held keys changed (old and current sets).
package mods.flammpfeil.slashblade.event.handler;

import java.util.EnumSet;
import mods.flammpfeil.slashblade.capability.inputstate.IInputState;
import mods.flammpfeil.slashblade.util.InputCommand;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

/**
 * Carries a server player, its input state and its old and current sets of input commands, each
 * kept as passed in, for listeners to read.
 */
public class InputCommandEvent extends Event {
    private final ServerPlayer entity;
    private final IInputState state;
    private final EnumSet<InputCommand> old;
    private final EnumSet<InputCommand> current;

    public InputCommandEvent(ServerPlayer entity, IInputState state, EnumSet<InputCommand> old, EnumSet<InputCommand> current) {
        this.entity = entity;
        this.state = state;
        this.old = old;
        this.current = current;
    }

    public ServerPlayer getEntity() {
        return entity;
    }

    public IInputState getState() {
        return state;
    }

    public EnumSet<InputCommand> getOld() {
        return old;
    }

    public EnumSet<InputCommand> getCurrent() {
        return current;
    }
}
