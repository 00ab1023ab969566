// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
// Sounds are a client's: these only name the sounds that the mod plays.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final Object f_12275_ = "player.levelup";
    public static final Object f_11671_ = "anvil.use";
    public static final Object f_12397_ = "soul_escape";
    public static final Object f_11983_ = "glass.break";
    public static final Object f_11862_ = "beacon.power_select";

    private SoundEvents() {
    }
}
