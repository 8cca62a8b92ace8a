package xaero.test;

/** Test-only: the minimap's world list helper, as the localizer finds it by name. */
public class GuiWaypointWorlds {
    /**
     * One entry with "(auto)", one with a " *" suffix and one plain id.
     */
    public String[] options = {"overworld (auto)", "DIM-1 *", "mymod:cave"};
}
