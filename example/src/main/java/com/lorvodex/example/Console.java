/*
 * Reads commands from standard input one line at a time and turns each into an action for the
 * current player, the server or the client, then prints whatever the game produced since the
 * previous line. main builds a Console and calls start, which boots the server and joins the first
 * player. It then loops: blank lines and lines starting with # are skipped, quit ends the loop and
 * stops the server, and a RuntimeException from run is printed instead of ending the session. Most
 * commands act on the player field, which join, as and restart replace. printSent uses the seen
 * map so that each command shows only its new output.
 */
package com.lorvodex.example;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * The example console: it does the host's part. It starts the stand-in game on a game directory
 * (default run/), which loads the mod from the classpath, puts the player Dev (op level 4) in the
 * overworld, then maps each line read to a player or server action and prints what the mod sent.
 */
public final class Console {
    /**
     * Replaced on restart. Every command and printSent reach the game through this reference.
     */
    private MinecraftServer server;
    /**
     * The player that commands act for. join and as switch it. logout leaves it pointing at the
     * player even after that player has logged out.
     */
    private ServerPlayer player;
    private final Path gameDir;
    /**
     * Maps each output list (a player's messages, a player's sent packets, a level's sounds) to
     * how many of its entries have already been printed. Keys are compared by identity, so two
     * lists with equal contents keep separate counts, and new list objects created by a restart
     * start again at zero. Example: a message list printed up to 3 entries that now holds 5 prints
     * only entries 3 and 4, and its count becomes 5.
     */
    private final Map<Object, Integer> seen = new IdentityHashMap<>();

    private Console(Path gameDir) { this.gameDir = gameDir; }

    public static void main(String[] args) throws Exception {
        // The game directory is the first argument, or run relative to the working directory.
        Console c = new Console(Path.of(args.length > 0 ? args[0] : "run"));
        c.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.trim();
            // Allows script files with comments to be piped in.
            if (line.isEmpty() || line.startsWith("#")) continue;
            // Echoes the command so a transcript shows each command above its output.
            System.out.println("> " + line);
            // quit is checked before run, so it never reaches run's unknown-line branch. The loop
            // also ends when input runs out.
            if (line.equals("quit")) break;
            // Parse failures also land in the catch: a missing word raises
            // ArrayIndexOutOfBoundsException and a bad number raises NumberFormatException.
            try {
                c.run(line);
            } catch (RuntimeException e) {
                System.out.println("error: " + e);
            }
            // Runs after failed commands too, so output produced before the exception is still
            // shown.
            c.printSent();
        }
        // Reached on quit and at end of input alike.
        c.server.stop();
    }

    /**
     * Also used by restart, which boots the same directory again and rejoins a fresh Dev.
     */
    private void start() {
        server = MinecraftServer.start(gameDir);
        player = server.join("Dev");
        // Level 4 is the highest operator level, so slash commands gated on op level can run.
        player.setOpLevel(4);
        // Prints what was sent during the boot and join before the first command is read.
        printSent();
    }

    /**
     * Words come from splitting on single spaces, so a double space produces an empty word that
     * shifts later positions. Each case reads arguments by fixed index.
     */
    private void run(String line) {
        String[] w = line.split(" ");
        switch (w[0]) {
            // tick without a count runs one tick.
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "op" -> player.setOpLevel(Integer.parseInt(w[1]));
            case "entities" -> entities();
            case "recipes" -> server.getRecipeManager().getRecipes().forEach((id, r) ->
                    System.out.println("  " + id + ": " + r.ingredients() + " -> " + r.result()));
            case "craft" -> System.out.println(server.getRecipeManager().craft(player, new ResourceLocation(w[1]))
                    ? "  crafted " + w[1] : "  missing ingredients or no such recipe: " + w[1]);
            // The player field is replaced by start's new Dev join.
            case "restart" -> {
                server.stop();
                start();
            }
            case "join" -> player = server.join(w[1]);
            // Looks up an already joined player by name through m_11255_.
            case "as" -> player = server.m_6846_().m_11255_(w[1]);
            // Logs out the player with the given name, or the current player when no name is
            // given. If no name matches, nothing happens.
            case "logout" -> server.m_6846_().getPlayers().stream()
                    .filter(p -> p.getGameProfile().getName().equals(w.length > 1 ? w[1] : player.getGameProfile().getName()))
                    .findFirst().ifPresent(server::logout);
            // Takes x y z as doubles. An optional fifth word is passed to m_146922_ as a float.
            case "tp" -> {
                player.m_6021_(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]));
                if (w.length > 4) player.m_146922_(Float.parseFloat(w[4]));
            }
            // Only the word nether selects Level.NETHER. Any other word selects f_46428_.
            case "dim" -> player.changeDimension(server.getLevel(w[1].equals("nether")
                    ? Level.NETHER : Level.f_46428_));
            // The count defaults to 1.
            case "give" -> give(stack(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 1));
            case "offhand" -> player.m_8061_(EquipmentSlot.OFFHAND, stack(w[1], 1));
            case "use" -> player.useItemOn(pos(w, 1));
            // Coordinates start at word 2 here, after the block name. The minecraft: prefix is
            // stripped because Blocks.BY_NAME is looked up by the bare name.
            case "place" -> player.m_9236_().setBlock(pos(w, 2),
                    Blocks.BY_NAME.get(w[1].replace("minecraft:", "")).m_49966_());
            case "break" -> player.breakBlock(pos(w, 1));
            case "explode" -> server.explode(player.serverLevel(), Double.parseDouble(w[1]), Double.parseDouble(w[2]),
                    Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            // Word 1 is a damage type id in the DamageTypes registry and word 2 is the amount.
            case "env" -> player.m_6469_(player.m_269291_().environment(ResourceKey.create(
                    DamageTypes.REGISTRY, new ResourceLocation(w[1]))),
                    Float.parseFloat(w[2]));
            case "spawn" -> spawn(w);
            case "attack" -> player.attack(player.m_9236_().m_6815_(Integer.parseInt(w[1])));
            case "render" -> render(Integer.parseInt(w[1]));
            case "screen" -> screen();
            case "modconfig" -> {
                // Asks for the config screen of mod id lorvodex, then shows whatever screen is
                // open in either case.
                if (!Minecraft.m_91087_().openModConfig("lorvodex")) System.out.println("no config screen");
                screen();
            }
            case "creative" -> creative();
            case "save" -> server.save();
            case "interact" -> System.out.println("  " + player.interact(player.m_9236_().m_6815_(Integer.parseInt(w[1]))));
            case "useair" -> System.out.println("  " + player.useItem());
            case "sneak" -> player.setShiftKeyDown(w[1].equals("on"));
            // Only the word creative sets the field to true. Any other word sets it to false.
            case "gamemode" -> player.m_150110_().f_35937_ = w[1].equals("creative");
            // The name is upper-cased for Difficulty.valueOf. An unknown name throws
            // IllegalArgumentException, which main prints.
            case "difficulty" -> server.setDifficulty(Difficulty.valueOf(w[1].toUpperCase()));
            case "natural" -> {
                Entity e = NaturalSpawner.spawnOnce(player.serverLevel(), server.getBiome(new ResourceLocation(w[1])), pos(w, 2));
                System.out.println(e == null ? "  nothing spawned" : "  spawned #" + e.m_19879_());
            }
            case "menu" -> menu(w);
            case "tooltip" -> tooltip(w[1]);
            case "ride" -> System.out.println(player.m_7998_(player.m_9236_().m_6815_(Integer.parseInt(w[1])), false)
                    ? "  riding #" + w[1] : "  cannot ride #" + w[1]);
            case "dismount" -> player.m_8127_();
            default -> {
                // Lines starting with a slash go through chat so that game commands run.
                if (line.startsWith("/")) player.chat(line);
                else System.out.println("unknown line: " + line);
            }
        }
    }

    /** Runs server ticks at the server's pace, 20 a second (the mod times gunfire by the clock). */
    private void tick(int n) {
        // Sleeping 50 ms per tick keeps to 20 ticks a second, so tick 40 takes about two seconds.
        // After an interrupt the flag stays set, so each later sleep throws at once and the
        // remaining ticks run without delay.
        for (int i = 0; i < n; i++) {
            server.tick();
            try { Thread.sleep(50); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        }
    }

    /** menu: the open menu's slots; menu put <slot> <item> [count]; menu quick <slot>; menu close. */
    private void menu(String[] w) {
        // Reads player.containerMenu once. The subcommands below all act on that menu.
        var m = player.containerMenu;
        if (m == null) { System.out.println("  no menu open"); return; }
        // With no second word, the open menu is listed.
        switch (w.length > 1 ? w[1] : "") {
            // The count defaults to 1. place returning false is reported as a refusal.
            case "put" -> System.out.println(m.place(Integer.parseInt(w[2]), stack(w[3], w.length > 4 ? Integer.parseInt(w[4]) : 1))
                    ? "  put in slot " + w[2] : "  refused: slot " + w[2] + " may not take " + w[3]);
            case "quick" -> System.out.println("  moved " + m.m_7648_(player, Integer.parseInt(w[2])));
            case "close" -> player.closeContainer();
            default -> {
                System.out.println("  " + player.openedMenuTitle.getString() + ":");
                for (var slot : m.f_38839_) {
                    boolean playerSlot = slot.container instanceof Inventory;
                    // The menu's own slots are always listed. Slots belonging to the player's
                    // Inventory are listed only when m_6657_ is true.
                    if (!playerSlot || slot.m_6657_())
                        System.out.println("  " + slot.index + (playerSlot ? " (player) " : " ") + slot.m_7993_());
                }
            }
        }
    }

    private void tooltip(String id) {
        ItemStack s = stack(id, 1);
        java.util.List<net.minecraft.network.chat.Component> lines = new java.util.ArrayList<>();
        // Fills lines through the item's m_7373_ with TooltipFlag.NORMAL, in the player's level.
        s.m_41720_().m_7373_(s, player.m_9236_(), lines, net.minecraft.world.item.TooltipFlag.NORMAL);
        System.out.println("  " + s.getHoverName().getString());
        // Formatting codes are stripped so the tooltip prints as plain text.
        lines.forEach(l -> System.out.println("  " + ChatFormatting.stripFormatting(l.getString())));
    }

    /** Puts the stack in the main hand; what was there moves to the first free inventory slot. */
    private void give(ItemStack stack) {
        Inventory inv = player.getInventory();
        ItemStack old = player.m_21205_();
        // Scans the slots below Inventory.ARMOR_START, skipping the selected one. When the old
        // stack lands in an empty slot, old becomes f_41583_ and the loop condition stops the
        // scan, so the stack is copied into one slot only. If no slot qualifies, the old stack is
        // not stored before the main hand is overwritten.
        for (int i = 0; i < Inventory.ARMOR_START && !old.m_41619_(); i++) {
            if (i != inv.selected && inv.m_8020_(i).m_41619_()) {
                inv.m_6836_(i, old);
                old = ItemStack.f_41583_;
            }
        }
        player.m_8061_(EquipmentSlot.MAINHAND, stack);
    }

    private static BlockPos pos(String[] w, int i) {
        // Reads three integers starting at word i. For place stone 1 64 2 with i = 2, this gives
        // (1, 64, 2).
        return new BlockPos(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    private static ItemStack stack(String id, int count) {
        // The id is parsed as a ResourceLocation, so an id without a namespace falls back to that
        // class's default namespace.
        return new ItemStack(
                ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)), count);
    }

    /** Summons an entity as /summon would: created, placed, finalized with COMMAND (mobs), added. */
    private void spawn(String[] w) {
        // Word 1 is the entity type id and words 2 to 4 are the coordinates.
        ServerLevel level = player.serverLevel();
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(new ResourceLocation(w[1]));
        Entity e = type.m_20615_(level);
        // The two trailing zeros are the last two arguments of m_7678_.
        e.m_7678_(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), 0, 0);
        if (e instanceof Mob m)
            m.m_6518_(level, level.m_6436_(e.m_20183_()), MobSpawnType.COMMAND, null, null);
        level.m_7967_(e);
        // The printed id is the number that attack, interact, ride and render take.
        System.out.println("  spawned #" + e.m_19879_());
    }

    private void render(int id) {
        Entity e = player.m_9236_().m_6815_(id);
        // An unknown id skips rendering and prints no renderer for null.
        var frame = e == null ? null : Minecraft.m_91087_().renderEntity(e, 1.0f);
        if (frame == null) { System.out.println("no renderer for " + e); return; }
        System.out.println("texture " + frame.texture() + (frame.textureFound() ? "" : " (missing)") + ", scale " + frame.scale());
        System.out.println("layers " + frame.layers() + " drew " + frame.drawn());
        // Prints each model part with its three rotation values to three decimals.
        frame.pose().forEach((part, r) -> System.out.printf("%s rot %.3f %.3f %.3f%n", part, r[0], r[1], r[2]));
    }

    private void screen() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.screen == null) { System.out.println("no screen open"); return; }
        System.out.println("screen " + mc.screen.getClass().getSimpleName() + ": " + mc.screen.getTitle().getString());
        // Drawn entries of kind fill are left out, so text and other elements remain.
        mc.renderScreen().drawn.stream().filter(d -> !d.kind().equals("fill")).forEach(d -> System.out.println("  " + d));
    }

    private void creative() {
        CreativeModeTab tab = ForgeRegistry.of(
                Registries.f_279569_).getValue(new ResourceLocation("lorvodex", "biome_soldiers"));
        System.out.println(tab.getDisplayName().getString() + ":");
        tab.getDisplayItems().forEach(s -> System.out.println("  " + s.m_41720_() + " \"" + s.getHoverName().getString() + "\""));
    }

    private void entities() {
        for (ServerLevel level : server.getAllLevels()) {
            for (Entity e : level.getAllEntities()) {
                // Each line starts with the entity id, type key and x y z to one decimal. Later
                // checks append health, target, owner, leader, hand, armour, vehicle and item
                // details.
                StringBuilder sb = new StringBuilder(String.format("  #%d %s %.1f %.1f %.1f", e.m_19879_(),
                        EntityType.getKey(e.m_6095_()), e.m_20185_(), e.m_20186_(), e.m_20189_()));
                if (e instanceof LivingEntity l) sb.append(String.format(" hp %.1f", l.m_21223_()));
                if (e instanceof Mob m && m.m_5448_() != null) sb.append(" target #").append(m.m_5448_().m_19879_());
                if (e instanceof com.lorvodex.entity.BodyguardEntity b && b.getOwnerUUID() != null) {
                    // The owner is shown by name when found in this level, otherwise by UUID.
                    // follow or stay mode is appended either way.
                    Entity o = level.m_8791_(b.getOwnerUUID());
                    sb.append(" owner ").append(o != null ? o.m_7755_().getString() : b.getOwnerUUID())
                            .append(b.isInFollowMode() ? " following" : " staying");
                }
                // Three soldier classes each carry a leader UUID. The first matching type supplies
                // it, otherwise it is null.
                java.util.UUID leader = e instanceof com.lorvodex.entity.SoldierEntity s ? s.getLeaderUUID()
                        : e instanceof com.lorvodex.entity.WinterSoldierEntity s ? s.getLeaderUUID()
                        : e instanceof com.lorvodex.entity.SwatSoldierEntity s ? s.getLeaderUUID() : null;
                if (leader != null) {
                    Entity l = level.m_8791_(leader);
                    // The leader is shown as an entity id when found in this level, otherwise as
                    // its UUID.
                    sb.append(" leader ").append(l != null ? "#" + l.m_19879_() : leader);
                }
                if (e instanceof Mob m && !m.m_21205_().m_41619_()) sb.append(" hand ").append(m.m_21205_());
                if (e instanceof Mob m) for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD,
                        EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                    ItemStack a = m.m_6844_(slot);
                    // When m_41763_ is true, durability is shown as remaining over maximum: a
                    // maximum of 165 with damage 5 prints 160/165.
                    if (!a.m_41619_()) sb.append(" ").append(slot.name().toLowerCase()).append(" ").append(a.m_41720_())
                            .append(a.m_41763_() ? " " + (a.m_41776_() - a.getDamageValue()) + "/" + a.m_41776_() : "");
                }
                if (e.m_20202_() != null) sb.append(" riding #").append(e.m_20202_().m_19879_());
                if (e instanceof net.minecraft.world.entity.item.ItemEntity item) sb.append(" ").append(item.getItem());
                System.out.println(sb);
            }
        }
    }

    /** Prints the messages, packets and sounds the game sent since the last line. */
    private void printSent() {
        // For each player, new chat messages are printed first, then new packets. Sounds follow
        // per level.
        for (ServerPlayer p : server.m_6846_().getPlayers()) {
            String name = p.getGameProfile().getName();
            for (int i = seen.getOrDefault(p.messages, 0); i < p.messages.size(); i++)
                System.out.println("  " + name + " " + ChatFormatting.stripFormatting(p.messages.get(i).toString()));
            seen.put(p.messages, p.messages.size());
            for (int i = seen.getOrDefault(p.f_8906_.sent, 0); i < p.f_8906_.sent.size(); i++)
                System.out.println("  " + name + " packet " + p.f_8906_.sent.get(i));
            seen.put(p.f_8906_.sent, p.f_8906_.sent.size());
        }
        for (ServerLevel level : server.getAllLevels()) {
            for (int i = seen.getOrDefault(level.sounds, 0); i < level.sounds.size(); i++)
                System.out.println("  sound " + level.sounds.get(i));
            seen.put(level.sounds, level.sounds.size());
        }
    }
}
