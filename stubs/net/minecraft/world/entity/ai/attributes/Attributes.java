// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.entity.ai.attributes;

import java.util.List;

public final class Attributes {
    public static final Attribute f_22276_ = new Attribute("generic.max_health", 20.0D);
    public static final Attribute f_22281_ = new Attribute("generic.attack_damage", 1.0D);
    public static final Attribute f_22279_ = new Attribute("generic.movement_speed", 0.1D);
    public static final Attribute f_22284_ = new Attribute("generic.armor", 0.0D);
    public static final Attribute f_22278_ = new Attribute("generic.knockback_resistance", 0.0D);
    /** The attributes that every living entity has. */
    public static final List<Attribute> LIVING = List.of(f_22276_, f_22281_, f_22279_, f_22284_, f_22278_);

    private Attributes() {
    }
}
