// Stand-in for Minecraft's integrated server: an overworld and a nether, players, commands, ticks, saving.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.mojang.authlib.GameProfile;

import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.registries.ForgeRegistries;

public class MinecraftServer {
    private final Path gameDir;
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final GameProfileCache profileCache;
    private final Commands commands = new Commands();
    private final RecipeManager recipes = new RecipeManager();
    private Map<ResourceLocation, Biome> biomes;
    private final List<String> log = new ArrayList<>();
    private Difficulty difficulty = Difficulty.NORMAL;

    private MinecraftServer(Path gameDir) {
        this.gameDir = gameDir;
        this.worldDir = gameDir.resolve("world");
        this.profileCache = new GameProfileCache(gameDir.resolve("usercache.json"));
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_, worldDir.resolve("data")));
        levels.put(Level.NETHER, new ServerLevel(this, Level.NETHER, worldDir.resolve("DIM-1/data")));
    }

    /**
     * Starts the game on a game directory: loads the mods (once per process), their configs from
     * config/, then the server with its world, and registers the commands.
     */
    public static MinecraftServer start(Path gameDir) {
        ModLoader.load(gameDir);
        MinecraftServer server = new MinecraftServer(gameDir);
        // One process: the client's view of the level is the server's overworld.
        if (ModLoader.CLIENT) net.minecraft.client.Minecraft.m_91087_().f_91073_ = server.m_129783_();
        server.recipes.reload();
        server.biomes = Biomes.load();
        // The vanilla /reload (ops): config files changed on disk are read again, as Forge's file
        // watcher does, then the data (recipes) loads anew.
        server.commands.getDispatcher().register(Commands.m_82127_("reload").requires(s -> s.m_6761_(2)).executes(ctx -> {
            server.reload();
            ctx.getSource().m_288197_(() -> Component.m_237113_("Reloading!"), true);
            return 1;
        }));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands.getDispatcher()));
        server.loadEntities();
        return server;
    }

    public Commands getCommands() { return commands; }

    public RecipeManager getRecipeManager() { return recipes; }

    /** The biome of that id, with its spawners, or null. */
    public Biome getBiome(ResourceLocation id) { return biomes.get(id); }

    /** What /reload does. */
    public void reload() {
        ModLoader.refreshConfigs(gameDir);
        recipes.reload();
    }

    public Difficulty getDifficulty() { return difficulty; }

    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    /** overworld */
    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    /** getPlayerList */
    public PlayerList m_6846_() { return playerList; }

    /** getProfileCache */
    public GameProfileCache m_129927_() { return profileCache; }

    /** Server log lines (messages to the console source). */
    public void log(String line) { log.add(line); }

    /** A player joins the overworld at 0 64 0 (or where it was saved); an offline-mode UUID comes from the name. */
    public ServerPlayer join(String name) {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        ServerPlayer p = new ServerPlayer(this, m_129783_(), profile);
        // A fixed spawn point here; Minecraft uses the level's shared spawn.
        p.m_6034_(0.5, Level.SURFACE_Y + 1, 0.5);
        Path file = worldDir.resolve("playerdata/" + profile.getId() + ".dat");
        try {
            if (Files.exists(file)) p.load(NbtIo.read(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        profileCache.add(profile);
        playerList.add(p);
        m_129783_().m_7967_(p);
        return p;
    }

    /** A player logs out: PlayerLoggedOutEvent fires, the player is saved and leaves. */
    public void logout(ServerPlayer p) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p));
        savePlayer(p);
        playerList.remove(p);
        p.m_9236_().removeEntity(p);
    }

    public void tick() {
        for (ServerLevel level : levels.values()) level.tick();
    }

    /**
     * An explosion: ExplosionEvent.Detonate with the non-air blocks and the entities within the
     * radius (the handlers may shrink both lists), then those blocks become air and those entities
     * take explosion damage, more the nearer they are.
     */
    public void explode(ServerLevel level, double x, double y, double z, double radius) {
        List<net.minecraft.core.BlockPos> blocks = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        net.minecraft.core.BlockPos c = net.minecraft.core.BlockPos.containing(x, y, z);
        // Takes every non-air block in the sphere; Minecraft casts rays and lets blast resistance
        // stop them.
        for (int dx = -r; dx <= r; dx++) for (int dy = -r; dy <= r; dy++) for (int dz = -r; dz <= r; dz++) {
            net.minecraft.core.BlockPos p = c.m_7918_(dx, dy, dz);
            if (dx * dx + dy * dy + dz * dz <= radius * radius
                    && level.m_8055_(p).m_60734_() != net.minecraft.world.level.block.Blocks.AIR) blocks.add(p);
        }
        List<Entity> entities = new ArrayList<>(level.m_6443_(Entity.class,
                new net.minecraft.world.phys.AABB(x, y, z, x, y, z).m_82400_(radius),
                e -> Math.sqrt(e.m_20275_(x, y, z)) <= radius));
        // Only Detonate is posted; Forge posts ExplosionEvent.Start first, which can cancel the
        // blast.
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ExplosionEvent.Detonate(level, blocks, entities));
        for (net.minecraft.core.BlockPos p : blocks) level.setBlock(p, net.minecraft.world.level.block.Blocks.AIR.m_49966_());
        // Falls off linearly, e.g. radius 3 at distance 1 gives 3*2*(1-1/4) = 4.5; Minecraft's
        // damage also scales with how much of the entity the blast reaches.
        for (Entity e : entities)
            e.m_6469_(level.damageSources().explosion(), (float) (radius * 2 * (1 - Math.sqrt(e.m_20275_(x, y, z)) / (radius + 1))));
    }

    /** Saves world data, the entities of each level, and the players. */
    public void save() {
        for (Map.Entry<ResourceKey<Level>, ServerLevel> e : levels.entrySet()) {
            ServerLevel level = e.getValue();
            level.m_8895_().save();
            ListTag list = new ListTag();
            for (Entity en : level.getAllEntities()) {
                if (!(en instanceof ServerPlayer) && !en.isRemoved() && EntityType.getKey(en.m_6095_()) != null) list.add(en.save());
            }
            CompoundTag root = new CompoundTag();
            root.m_128365_("Entities", list);
            root.putLong("Time", level.m_46467_());
            write(root, entitiesFile(e.getKey()));
        }
        for (ServerPlayer p : playerList.getPlayers()) savePlayer(p);
    }

    /** Saves, then every player leaves. */
    public void stop() {
        save();
        for (ServerPlayer p : playerList.getPlayers()) logout(p);
    }

    private void savePlayer(ServerPlayer p) {
        write(p.save(), worldDir.resolve("playerdata/" + p.m_20148_() + ".dat"));
    }

    /**
     * One file per level, where Minecraft keeps entities in region files by chunk.
     */
    private Path entitiesFile(ResourceKey<Level> key) {
        return worldDir.resolve("entities/" + key.m_135782_().m_135815_() + ".dat");
    }

    private void loadEntities() {
        for (Map.Entry<ResourceKey<Level>, ServerLevel> e : levels.entrySet()) {
            Path file = entitiesFile(e.getKey());
            if (!Files.exists(file)) continue;
            try {
                CompoundTag root = NbtIo.read(file);
                e.getValue().setGameTime(root.getLong("Time"));
                for (Tag t : root.m_128437_("Entities", 10)) {
                    CompoundTag tag = (CompoundTag) t;
                    EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(tag.m_128461_("id")));
                    Entity en = type == null ? null : type.m_20615_(e.getValue());
                    if (en == null) continue;
                    en.load(tag);
                    e.getValue().m_7967_(en);
                }
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
        }
    }

    private static void write(CompoundTag tag, Path file) {
        try {
            NbtIo.write(tag, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
