// Stand-in (stubs/) host: does the game's part of a single-player game (integrated server and client in one
// process) for the mods on the classpath, one input line an action; see shared/HOST.md for the lines.
package host;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.battles.BattleFaintedEvent;
import com.cobblemon.mod.common.api.events.fishing.BobberSpawnPokemonEvent;
import com.cobblemon.mod.common.api.events.pokemon.ExperienceGainedEvent;
import com.cobblemon.mod.common.api.events.pokemon.FriendshipUpdatedEvent;
import com.cobblemon.mod.common.api.events.pokemon.LevelUpEvent;
import com.cobblemon.mod.common.api.events.pokemon.PokemonCapturedEvent;
import com.cobblemon.mod.common.api.events.pokemon.evolution.EvolutionCompleteEvent;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.PartyProvider;
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_1268;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_746;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public class Host {
    private static final String[] VANILLA_ITEMS = {"iron_ingot", "gold_ingot", "redstone", "lapis_lazuli", "emerald", "diamond",
            "golden_apple", "diamond_block", "netherite_ingot", "nether_star", "experience_bottle"};
    private final MinecraftServer server = new MinecraftServer();
    private final CommandDispatcher<class_2168> dispatcher = new CommandDispatcher<>();
    private final class_310 client = class_310.method_1551();
    private class_3222 player;
    private int mouseX, mouseY;

    public static void main(String[] args) throws Exception {
        Host host = new Host();
        host.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.strip().equals("quit")) {
            if (!line.isBlank()) host.handle(line);
        }
        host.quit();
    }

    /** For tests: starts the host in a folder; its standard input takes the lines, its output is what it printed. */
    public static Process launch(Path folder) throws Exception {
        Files.createDirectories(folder);
        return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Host.class.getName())
                .directory(folder.toFile())
                .redirectError(ProcessBuilder.Redirect.appendTo(folder.resolve("host.log").toFile()))
                .start();
    }

    /** For tests: starts the host in a folder, feeds it the lines and quit, and returns what it printed. */
    public static String run(Path folder, String... lines) throws Exception {
        Process process = launch(folder);
        try (Writer w = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            for (String line : lines) w.write(line + "\n");
            w.write("quit\n");
        }
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(60, TimeUnit.SECONDS)) process.destroyForcibly();
        return out;
    }

    private void start() throws Exception {
        for (String id : VANILLA_ITEMS) {
            class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", id), new class_1792(new class_1792.class_1793()));
        }
        List<JsonObject> mods = new ArrayList<>();
        for (URL url : Collections.list(Host.class.getClassLoader().getResources("fabric.mod.json"))) {
            try (var in = url.openStream()) {
                mods.add(JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject());
            }
        }
        for (String entrypoint : entrypoints(mods, "main")) ((ModInitializer) create(entrypoint)).onInitialize();
        for (String entrypoint : entrypoints(mods, "client")) ((ClientModInitializer) create(entrypoint)).onInitializeClient();

        // Each callback gets null as its second and third arguments, where Fabric passes the
        // registry access and the registration environment.
        for (CommandRegistrationCallback callback : CommandRegistrationCallback.EVENT.listeners()) callback.register(dispatcher, null, null);
        ServerLifecycleEvents.SERVER_STARTED.listeners().forEach(l -> l.onServerStarted(server));

        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes(StandardCharsets.UTF_8)), "Player");
        player = new class_3222(server, profile);
        server.method_3760().method_14571().add(player);
        class_1937 clientWorld = new class_1937(true) { };
        client.field_1724 = new class_746(clientWorld, profile);
        clientWorld.players.add(client.field_1724);
        ClientPlayNetworking.serverPlayer = player;
        // JOIN listeners get null as the packet sender, where Fabric passes a real sender.
        ServerPlayConnectionEvents.JOIN.listeners().forEach(l -> l.onPlayReady(new class_3244(player), null, server));
    }

    private static List<String> entrypoints(List<JsonObject> mods, String kind) {
        List<String> out = new ArrayList<>();
        for (JsonObject mod : mods) {
            if (!mod.has("entrypoints") || !mod.getAsJsonObject("entrypoints").has(kind)) continue;
            for (JsonElement e : mod.getAsJsonObject("entrypoints").getAsJsonArray(kind)) {
                // An object entry has only its value read and its adapter ignored, and create only
                // calls a no-argument constructor, while Fabric Loader's default adapter also
                // accepts method and field references.
                out.add(e.isJsonObject() ? e.getAsJsonObject().get("value").getAsString() : e.getAsString());
            }
        }
        return out;
    }

    private static Object create(String className) throws Exception {
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    private void handle(String input) {
        String line = input.strip();
        String[] w = line.split("\\s+");
        try {
            switch (w[0]) {
                case "op" -> player.permissionLevel = Integer.parseInt(w[1]);
                case "gamemode" -> player.creative = switch (w[1]) {
                    case "creative" -> true;
                    case "survival" -> false;
                    default -> throw new IllegalArgumentException("unknown game mode " + w[1]);
                };
                case "items" -> items();
                case "inventory" -> inventory();
                case "use" -> use(w[1]);
                case "capture" -> {
                    Pokemon pokemon = new Pokemon(species(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 10, player.method_5667(), server.method_30002());
                    PartyProvider.get(player).getAll().add(pokemon);
                    CobblemonEvents.POKEMON_CAPTURED.emit(new PokemonCapturedEvent(pokemon, player));
                }
                case "defeat" -> {
                    BattlePokemon origin = new BattlePokemon(party(w[1]));
                    BattlePokemon killed = new BattlePokemon(new Pokemon(species(w[2]), 10, null, server.method_30002()));
                    CobblemonEvents.BATTLE_FAINTED.emit(new BattleFaintedEvent(killed, new BattleFaintedEvent.Context(origin)));
                }
                case "evolve" -> {
                    Pokemon pokemon = party(w[1]);
                    if (pokemon.species.evolvesInto == null) throw new IllegalArgumentException(w[1] + " does not evolve");
                    pokemon.species = species(pokemon.species.evolvesInto);
                    CobblemonEvents.EVOLUTION_COMPLETE.emit(new EvolutionCompleteEvent(pokemon));
                }
                case "levelup" -> {
                    Pokemon pokemon = party(w[1]);
                    int oldLevel = pokemon.level;
                    pokemon.level += Integer.parseInt(w[2]);
                    CobblemonEvents.LEVEL_UP_EVENT.emit(new LevelUpEvent(pokemon, oldLevel, pokemon.level));
                    CobblemonEvents.EXPERIENCE_GAINED_EVENT_POST.emit(new ExperienceGainedEvent.Post(pokemon));
                }
                case "friendship" -> {
                    Pokemon pokemon = party(w[1]);
                    pokemon.friendship = Integer.parseInt(w[2]);
                    CobblemonEvents.FRIENDSHIP_UPDATED.emit(new FriendshipUpdatedEvent(pokemon, pokemon.friendship));
                }
                case "fish" -> {
                    Pokemon pokemon = new Pokemon(species(w[1]), 10, null, server.method_30002());
                    CobblemonEvents.BOBBER_SPAWN_POKEMON_POST.emit(new BobberSpawnPokemonEvent.Post(player, pokemon, w.length > 2 ? w[2] : null));
                }
                case "ride" -> ride(party(w[1]), Integer.parseInt(w[2]));
                case "tick" -> tick(Integer.parseInt(w[1]));
                case "screen" -> {
                    class_332 context = new class_332();
                    // Screens are drawn only for screen and click lines, not every frame as in the
                    // game, so state a screen sets while drawing, such as button hover, reflects
                    // the last such line.
                    screen().method_25394(context, mouseX, mouseY, 0);
                    context.texts.forEach(t -> System.out.println("[text] " + t));
                }
                case "click" -> {
                    mouseX = Integer.parseInt(w[1]);
                    mouseY = Integer.parseInt(w[2]);
                    // Each click is preceded by a draw at the same point, so hover set during
                    // drawing matches the click position.
                    screen().method_25394(new class_332(), mouseX, mouseY, 0);
                    screen().method_25402(mouseX, mouseY, 0);
                }
                case "type" -> line.substring(5).chars().forEach(c -> screen().method_25400((char) c, 0));
                case "key" -> screen().method_25404(Integer.parseInt(w[1]), 0, 0);
                case "scroll" -> screen().method_25401(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 0, Double.parseDouble(w[3]));
                case "suggest" -> System.out.println("[suggest] " + String.join(" ", dispatcher.suggest(input.substring(input.indexOf('/') + 1), new class_2168(server, player))));
                default -> {
                    if (!line.startsWith("/")) throw new IllegalArgumentException("unknown line");
                    dispatcher.execute(line.substring(1), new class_2168(server, player));
                }
            }
        } catch (CommandSyntaxException e) {
            System.out.println("[error] " + e.getMessage());
        } catch (Exception e) {
            System.out.println("[host] " + line + ": " + (e instanceof IllegalArgumentException ? e.getMessage() : e.toString()));
        }
    }

    private void items() {
        class_7923.field_41178.entries().forEach((id, item) -> System.out.println("[item] " + id + " " + item.method_7848().getString()));
        class_7923.field_44687.entries().forEach((id, group) -> {
            List<String> entries = new ArrayList<>();
            group.entryCollector.accept(new class_1761.class_8128(), stack -> entries.add(stack.method_7964().getString()));
            System.out.println("[item group] " + id + " " + group.displayName.getString() + ": " + String.join(", ", entries));
        });
    }

    private void inventory() {
        List<class_1799> stacks = player.method_31548().main;
        if (stacks.isEmpty()) System.out.println("[inventory] empty");
        for (class_1799 stack : stacks) {
            System.out.println("[inventory] " + stack.method_7947() + " x " + stack.method_7964().getString() + " (" + class_7923.field_41178.method_10221(stack.method_7909()) + ")");
        }
    }

    private void use(String id) {
        class_1792 item = class_7923.field_41178.method_10223(class_2960.method_12829(id));
        if (item == null) throw new IllegalArgumentException("unknown item " + id);
        class_1799 stack = player.method_31548().main.stream().filter(s -> s.method_7909() == item).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Player has no " + id));
        client.field_1724.mainHandStack = stack;
        player.mainHandStack = stack;
        item.method_7836(client.field_1724.method_37908(), client.field_1724, class_1268.field_5808);
        item.method_7836(server.method_30002(), player, class_1268.field_5808);
    }

    private void ride(Pokemon mount, int blocks) {
        player.vehicle = mount.getEntity();
        // The game moves a ridden player continuously; here the player advances one block along x
        // per tick, and the ticks before and after are padded until the world time is a multiple
        // of 20.
        do tick(1); while (server.method_30002().time % 20 != 0);
        for (int i = 0; i < blocks; i++) {
            player.x += 1;
            tick(1);
        }
        while (server.method_30002().time % 20 != 0) tick(1);
        player.vehicle = null;
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.method_30002().time++;
            // Only END_SERVER_TICK listeners run; the start-of-tick event that Fabric also fires
            // is not emitted.
            ServerTickEvents.END_SERVER_TICK.listeners().forEach(l -> l.onEndTick(server));
        }
    }

    private class_437 screen() {
        if (client.currentScreen == null) throw new IllegalArgumentException("no screen is open");
        return client.currentScreen;
    }

    private Species species(String name) {
        Species species = PokemonSpecies.INSTANCE.getByName(name);
        if (species == null) throw new IllegalArgumentException("unknown species " + name);
        return species;
    }

    private Pokemon party(String name) {
        return PartyProvider.get(player).getAll().stream().filter(p -> p.getSpecies().getName().equalsIgnoreCase(name)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Player has no " + name + " in the party"));
    }

    private void quit() {
        ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(l -> l.onPlayDisconnect(new class_3244(player), server));
        ServerLifecycleEvents.SERVER_STOPPING.listeners().forEach(l -> l.onServerStopping(server));
    }
}
