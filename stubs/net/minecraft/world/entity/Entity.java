// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.entity;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public class Entity {
    public int f_19797_;
    private final EntityType type;
    private final Level level;
    private final double x;
    private final double y;
    private final double z;
    private final Set<String> tags = new LinkedHashSet<>();
    private final CompoundTag persistentData = new CompoundTag();
    private int id;
    private Component customName;
    private boolean customNameVisible;
    private boolean removed;

    public Entity(EntityType type, Level level, double x, double y, double z) {
        this.type = type;
        this.level = level;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public EntityType m_6095_() {
        return type;
    }

    public Set<String> m_19880_() {
        return tags;
    }

    public boolean m_20049_(String tag) {
        return tags.add(tag);
    }

    public boolean m_20137_(String tag) {
        return tags.remove(tag);
    }

    public boolean m_213877_() {
        return removed;
    }

    public Level m_9236_() {
        return level;
    }

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public double m_20280_(Entity other) {
        double dx = x - other.x;
        double dy = y - other.y;
        double dz = z - other.z;
        return dx * dx + dy * dy + dz * dz;
    }

    /** 0.6 wide and 1.8 high, standing on the position. */
    public AABB m_20191_() {
        // The box is the same for every type, unlike the game, where it comes from the entity's
        // dimensions.
        return new AABB(x - 0.3, y, z - 0.3, x + 0.3, y + 1.8, z + 0.3);
    }

    public void m_6593_(Component name) {
        this.customName = name;
    }

    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    /** The custom name when set, else the type's name ("Wither Skeleton"). */
    public Component m_7755_() {
        // The game returns the type's translatable description here instead of building a name
        // from the id.
        if (customName != null) return customName;
        StringBuilder name = new StringBuilder();
        for (String word : ForgeRegistries.ENTITY_TYPES.getKey(type).getPath().split("_")) {
            if (name.length() > 0) name.append(' ');
            name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return Component.m_237113_(name.toString());
    }

    public MinecraftServer m_20194_() {
        return level instanceof ServerLevel serverLevel ? serverLevel.m_7654_() : null;
    }

    /**
     * Gives # and the numeric id, unlike the game, where an entity's scoreboard name is its UUID
     * string.
     */
    public String m_6302_() {
        return "#" + id;
    }

    public DamageSources m_269291_() {
        return new DamageSources();
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRemoved() {
        this.removed = true;
    }

    @Override
    public String toString() {
        return m_6302_() + " " + ForgeRegistries.ENTITY_TYPES.getKey(type) + " at " + (int) x + " " + (int) y + " " + (int) z
                + (customName == null ? "" : " named '" + customName.getString() + "'" + (customNameVisible ? " (shown)" : ""));
    }
}
