// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/** Holds entities at positions. */
public class Level {
    private final boolean clientSide;
    private final List<Entity> entities = new ArrayList<>();
    private int nextId = 1;

    public Level(boolean clientSide) {
        this.clientSide = clientSide;
    }

    public boolean m_5776_() {
        return clientSide;
    }

    /** Adds the entity, numbers it and posts EntityJoinLevelEvent. */
    public boolean m_7967_(Entity entity) {
        entity.setId(nextId++);
        entities.add(entity);
        // Posted after adding, with its outcome ignored, so the call always returns true; in
        // Forge, canceling this event keeps the entity out and the call returns false.
        MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this));
        return true;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (type.isInstance(entity) && entity.m_20191_().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    /** Sounds are a client's: nothing is played. */
    public void m_5594_(Player except, BlockPos pos, Object sound, SoundSource source, float volume, float pitch) {
    }

    public List<Entity> entities() {
        return entities;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
        entity.setRemoved();
    }
}
