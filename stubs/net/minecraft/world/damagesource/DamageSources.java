// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.damagesource;

public class DamageSources {
    public DamageSource m_269264_() {
        return new DamageSource("magic", null);
    }
}
