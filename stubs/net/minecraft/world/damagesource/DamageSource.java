// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity entity;

    public DamageSource(String type, Entity entity) {
        this.type = type;
        this.entity = entity;
    }

    /** The entity that caused the damage, or null. */
    public Entity m_7639_() {
        return entity;
    }

    @Override
    public String toString() {
        return entity == null ? type : type + " by " + entity;
    }
}
