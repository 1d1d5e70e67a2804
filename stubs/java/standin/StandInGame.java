// Stand-in host: does NeoForge's and the game's part in running the mod, one world driven by typed commands.
package standin;

import com.motvard.customdiscs.Config;
import com.motvard.customdiscs.component.CustomDiscData;
import com.motvard.customdiscs.init.ModDataComponents;
import com.motvard.customdiscs.init.ModItems;

import dev.evvatra.sophisticateddiscs.SophisticatedDiscs;
import dev.evvatra.sophisticateddiscs.event.ClientEvents;
import dev.evvatra.sophisticateddiscs.event.ServerEvents;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper.BackpackWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.jukebox.DiscHandlerRegistry;
import net.p3pp3rf1y.sophisticatedcore.upgrades.jukebox.JukeboxUpgradeWrapper;

/**
 * Runs server and client in one thread over one level, where the local client's player is also the
 * server player, so payloads in both directions reach their handlers in the same process.
 */
public final class StandInGame {
    static final String USAGE = "usage: disc SOURCE [TITLE] | blank | vanilla | play | stop | remove | tick [N] | walk X Y Z"
            + " | drop | pickup | place X Y Z | music on|off | distance N | logout | quit";
    private static final Item VANILLA_DISC = new Item();
    private static boolean booted;

    public final ServerLevel level = new ServerLevel();
    public final ServerPlayer player = new ServerPlayer(level, "Dev", new Vec3(0, 64, 0));
    private final ItemStack backpack = new ItemStack(new Item());
    public final UUID storageUuid = UUID.randomUUID();
    public final JukeboxUpgradeWrapper jukebox;
    private ItemEntity dropped;
    private BlockPos placed;

    /** A new world whose one player, also the local client, wears a backpack with a jukebox upgrade. */
    public StandInGame() {
        boot();
        if (Minecraft.getInstance().player != null) {
            // Leaving the last world, as the client does before it joins another.
            NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        }
        Minecraft.getInstance().level = level;
        Minecraft.getInstance().player = player;
        backpack.set(BackpackWrapper.CONTENTS_UUID, storageUuid);
        jukebox = new JukeboxUpgradeWrapper(BackpackWrapper.fromStack(backpack));
    }

    /** Starts the mod once per JVM: mixins first, before anything loads JukeboxUpgradeWrapper. */
    public static synchronized void boot() {
        if (booted) {
            return;
        }
        booted = true;
        try {
            StandInMixinService.apply("sophisticateddiscs.mixins.json",
                    "net.p3pp3rf1y.sophisticatedcore.upgrades.jukebox.JukeboxUpgradeWrapper", DiscHandlerRegistry.class);
        } catch (IOException | ReflectiveOperationException e) {
            throw new IllegalStateException("Could not apply the mod's mixins", e);
        }
        IEventBus modBus = BusBuilder.builder().build();
        new SophisticatedDiscs(modBus);
        // Registers each subscriber on the bus its annotation names but ignores its Dist list, so
        // client listeners are registered on every side, unlike NeoForge.
        for (Class<?> subscriber : List.of(ServerEvents.class, ClientEvents.class)) {
            boolean modBusSubscriber = subscriber.getAnnotation(EventBusSubscriber.class).bus() == EventBusSubscriber.Bus.MOD;
            (modBusSubscriber ? modBus : NeoForge.EVENT_BUS).register(subscriber);
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(new FMLCommonSetupEvent());
    }

    /**
     * One call ticks everything in a fixed order: game time, jukebox, entity tick events, level
     * tick event, client sounds, then the client tick event, where the real server and client tick
     * on their own.
     */
    public void tick() {
        level.gameTime++;
        if (placed != null) {
            // A placed backpack ticks with a null entity, and a dropped one is not ticked here at
            // all.
            jukebox.tick(null, level, placed);
        } else if (dropped == null) {
            jukebox.tick(player, level, new BlockPos((int) Math.floor(player.getX()), (int) Math.floor(player.getY()), (int) Math.floor(player.getZ())));
        }
        for (Entity entity : level.entities) {
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(entity));
        }
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        Minecraft.getInstance().getSoundManager().tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Runs one command line; false once the command is quit. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "disc" -> {
                    ItemStack disc = new ItemStack(ModItems.CUSTOM_MUSIC_DISC.get());
                    disc.set(ModDataComponents.DISC_DATA.get(), new CustomDiscData(words[1],
                            words.length > 2 ? String.join(" ", Arrays.copyOfRange(words, 2, words.length)) : words[1]));
                    jukebox.setDisc(disc);
                }
                case "blank" -> jukebox.setDisc(new ItemStack(ModItems.CUSTOM_MUSIC_DISC.get()));
                case "vanilla" -> jukebox.setDisc(new ItemStack(VANILLA_DISC));
                case "play" -> {
                    if (placed != null) {
                        jukebox.play(level, placed);
                    } else {
                        jukebox.play(dropped != null ? dropped : player);
                    }
                }
                case "stop" -> jukebox.stop(player);
                case "remove" -> jukebox.onBeforeRemoved();
                case "tick" -> {
                    int count = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                    for (int i = 0; i < count; i++) {
                        tick();
                    }
                }
                case "walk" -> player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                case "drop" -> {
                    pickup();
                    dropped = new ItemEntity(level, player.position(), backpack);
                }
                case "pickup" -> pickup();
                case "place" -> {
                    BlockPos position = new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]));
                    pickup();
                    placed = position;
                }
                case "music" -> {
                    if (!words[1].matches("on|off")) {
                        throw new IllegalArgumentException(words[1]);
                    }
                    Config.CLIENT.enableMusicDownload.set(words[1].equals("on"));
                }
                case "distance" -> Config.SERVER.maxAudibleDistance.set(Integer.parseInt(words[1]));
                case "logout" -> NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                case "quit" -> {
                    return false;
                }
                default -> System.out.println(USAGE);
            }
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            System.out.println(USAGE);
        }
        return true;
    }

    /** Puts the backpack back on the player, whether it lay on the ground or stood as a block. */
    private void pickup() {
        level.entities.remove(dropped);
        dropped = null;
        placed = null;
    }

    public static void main(String[] args) throws IOException {
        StandInGame game = new StandInGame();
        System.out.println(USAGE);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        do {
            line = in.readLine();
        } while (line != null && game.run(line));
    }
}
