// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.server.level;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    private final ServerLevel level;
    private final boolean op;

    public ServerPlayer(ServerLevel level, String name, boolean op) {
        super(level, name);
        this.level = level;
        this.op = op;
    }

    public ServerLevel m_284548_() {
        return level;
    }

    public boolean isOp() {
        return op;
    }

    /** A player that dies respawns at once as a new ServerPlayer. */
    @Override
    protected void die(DamageSource source) {
        super.die(source);
        level.m_7654_().m_6846_().respawn(this);
    }
}
