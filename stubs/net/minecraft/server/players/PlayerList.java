// Stand-in for the host: Minecraft 1.20.1 is served by no registry here. Called members only.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> m_11314_() {
        return players;
    }

    /** getPlayerByName: the online player with this name, or null. */
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer player : players) {
            if (player.m_6302_().equals(name)) return player;
        }
        return null;
    }

    public void m_240416_(Component message, boolean actionBar) {
        System.out.println("[all" + (actionBar ? " action bar] " : "] ") + message.getString());
    }

    /** The player joins the level, then PlayerLoggedInEvent. */
    public ServerPlayer join(String name, boolean op) {
        ServerPlayer player = new ServerPlayer(server.m_129783_(), name, op);
        players.add(player);
        server.m_129783_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    /** A new ServerPlayer: PlayerEvent.Clone (was death), it joins the level, PlayerRespawnEvent. */
    public void respawn(ServerPlayer dead) {
        ServerPlayer player = new ServerPlayer(server.m_129783_(), dead.m_6302_(), dead.isOp());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, dead, true));
        players.set(players.indexOf(dead), player);
        server.m_129783_().m_7967_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }
}
