// Stand-in for SlashBlade's IInputState: the keys a player holds now and when each was last pressed.
package mods.flammpfeil.slashblade.capability.inputstate;

import java.util.EnumMap;
import java.util.EnumSet;
import mods.flammpfeil.slashblade.util.InputCommand;

public interface IInputState {
    EnumSet<InputCommand> getCommands();

    EnumMap<InputCommand, Long> getLastPressTimes();
}
