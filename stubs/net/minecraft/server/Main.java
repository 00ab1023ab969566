// Stand-in for the host: the dedicated server console. It constructs the mod, loads its server
// config, starts the world and reads console lines from standard input (see the README).
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Locale;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.ForgeRegistries;

public final class Main {
    private static final String MOD_CLASS = "com.talritro.onisoulleveling.OniSoulLeveling";

    private Main() {
    }

    /**
     * Unlike the game's Main, which parses many launch options, the only argument read here is the
     * world folder, which defaults to world.
     */
    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        MinecraftServer server = start(Path.of(args.length > 0 ? args[0] : "world"));
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in));
        // A line reading stop ends this loop and never reaches the dispatcher, whereas in the game
        // stop is a registered command.
        for (String line = input.readLine(); line != null && !line.strip().equals("stop"); line = input.readLine()) {
            handle(server, line.stripLeading());
        }
        server.stop();
    }

    /** Constructs the @Mod class as Forge does, loads its SERVER config, starts the world and registers commands. */
    public static MinecraftServer start(Path world) throws ReflectiveOperationException {
        MinecraftForge.EVENT_BUS.clear();
        Class<?> modClass = Class.forName(MOD_CLASS);
        ModLoadingContext context = ModLoadingContext.begin(modClass.getAnnotation(Mod.class).value());
        modClass.getConstructor().newInstance();
        for (ModConfig config : context.configs()) {
            if (config.type() == ModConfig.Type.SERVER) config.spec().load(world.resolve("serverconfig").resolve(config.fileName()));
        }
        MinecraftServer server = new MinecraftServer(world);
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommands()));
        return server;
    }

    public static void handle(MinecraftServer server, String line) {
        String[] words = line.strip().split("\\s+");
        ServerLevel level = server.m_129783_();
        try {
            if (line.startsWith("/")) {
                command(server, null, line.substring(1));
            } else if (words[0].endsWith(":") && line.contains("/")) {
                command(server, player(server, words[0].substring(0, words[0].length() - 1)), line.substring(line.indexOf('/') + 1));
            } else switch (words[0]) {
                case "join" -> server.m_6846_().join(words[1], words.length > 2 && words[2].equals("op"));
                case "suggest" -> {
                    String name = words[1].substring(0, words[1].length() - 1);
                    ServerPlayer player = name.equals("console") ? null : player(server, name);
                    System.out.println("[suggest] " + String.join(", ", server.getCommands().suggest(line.substring(line.indexOf('/') + 1), new CommandSourceStack(server, player))));
                }
                case "tick" -> {
                    for (int count = words.length > 1 ? Integer.parseInt(words[1]) : 1; count > 0; count--) server.tick();
                }
                case "summon" -> {
                    ResourceLocation id = new ResourceLocation(words[1]);
                    EntityType type = ForgeRegistries.ENTITY_TYPES.getValue(id);
                    // An id that vanilla lacks stands for another mod's entity.
                    if (type == null) type = ForgeRegistries.ENTITY_TYPES.register(id, new EntityType());
                    Mob mob = new Mob(type, level, words.length > 4 ? Double.parseDouble(words[3]) : 2.0D, 64.0D,
                            words.length > 4 ? Double.parseDouble(words[4]) : 0.0D, words.length > 2 ? Double.parseDouble(words[2]) : 20.0D);
                    // A skeleton spawns holding its bow, as in the real game.
                    if (id.toString().equals("minecraft:skeleton")) mob.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(Items.f_42411_));
                    level.m_7967_(mob);
                    System.out.println("#" + mob.getId() + " " + id);
                }
                case "attack" -> {
                    Entity attacker = words[1].equals("-") ? null : entity(server, words[1]);
                    LivingEntity target = (LivingEntity) entity(server, words[2]);
                    DamageSource source = attacker == null ? target.m_269291_().m_269264_() : new DamageSource("attack", attacker);
                    target.m_6469_(source, Float.parseFloat(words[3]));
                    System.out.println(target.m_6302_() + (target.m_213877_() ? " died" : " health " + target.m_21223_() + "/" + target.m_21233_()));
                }
                case "shoot" -> {
                    Mob mob = (Mob) entity(server, words[1]);
                    System.out.println(mob.m_6302_() + " shoots " + mob.m_6298_(mob.m_6844_(EquipmentSlot.MAINHAND)));
                }
                case "equip" -> {
                    Item item = Items.byId(words[3]);
                    if (item == null) throw new IllegalArgumentException("No item " + words[3]);
                    ItemStack stack = new ItemStack(item);
                    if (words.length > 4) stack.m_41721_(Integer.parseInt(words[4]));
                    ((LivingEntity) entity(server, words[1])).m_8061_(EquipmentSlot.valueOf(words[2].toUpperCase(Locale.ROOT)), stack);
                }
                case "tag" -> entity(server, words[1]).m_20049_(words[2]);
                case "info" -> {
                    if (words.length > 1) {
                        Entity entity = entity(server, words[1]);
                        System.out.println(entity instanceof LivingEntity living ? living.describe() : entity.toString());
                    } else {
                        for (Entity entity : level.entities()) {
                            System.out.println(entity + (entity instanceof LivingEntity living ? " health " + living.m_21223_() + "/" + living.m_21233_() : ""));
                        }
                    }
                }
                default -> System.out.println("Unknown line: " + line);
            }
        } catch (RuntimeException | CommandSyntaxException exception) {
            System.out.println("Bad line: " + line + " (" + exception + ")");
        }
    }

    private static void command(MinecraftServer server, ServerPlayer player, String command) {
        CommandSourceStack source = new CommandSourceStack(server, player);
        try {
            server.getCommands().execute(command, source);
        } catch (CommandSyntaxException exception) {
            source.m_81352_(Component.m_237113_(exception.getMessage()));
        }
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.m_6846_().m_11255_(name);
        if (player == null) throw new IllegalArgumentException("No player " + name);
        return player;
    }

    /** #n is the entity numbered n, anything else a player's name. */
    private static Entity entity(MinecraftServer server, String reference) {
        if (!reference.startsWith("#")) return player(server, reference);
        for (Entity entity : server.m_129783_().entities()) {
            if (entity.getId() == Integer.parseInt(reference.substring(1))) return entity;
        }
        throw new IllegalArgumentException("No entity " + reference);
    }
}
