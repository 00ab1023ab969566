// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
// Particles are a renderer's: these only name the kinds that the mod sends.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final Object f_123750_ = "totem_of_undying";
    public static final Object f_123745_ = "soul_fire_flame";
    public static final Object f_175821_ = "snowflake";
    public static final Object f_123746_ = "soul";

    private ParticleTypes() {
    }
}
