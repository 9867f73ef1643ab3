// Stand-in for Minecraft: the server's level: its entities and players, and the sounds, particles and crack stages sent from it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.clock.ServerClockManager;
import net.minecraft.world.clock.WorldClock;
import net.minecraft.world.clock.WorldClocks;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    /** A sound played in the level. */
    public record Sound(SoundEvent sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
    }

    /** Particles sent from the level. */
    public record Particles(ParticleOptions type, double x, double y, double z, int count) {
    }

    private final MinecraftServer server;
    private final List<Entity> entities = new ArrayList<>();
    private final List<ServerPlayer> players = new ArrayList<>();
    private final List<Sound> sounds = new ArrayList<>();
    private final List<Particles> particles = new ArrayList<>();
    private final Map<BlockPos, List<Integer>> crackStages = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();

    public ServerLevel(MinecraftServer server) {
        this.server = server;
    }

    @Override
    public ResourceKey<Level> dimension() {
        // Always the overworld in this stub, whatever the level; Minecraft returns each level's
        // own dimension key.
        return OVERWORLD;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    public ServerClockManager clockManager() {
        return server.clockManager();
    }

    public Holder<WorldClock> overworldClock() {
        return registryAccess().lookupOrThrow(Registries.WORLD_CLOCK).getOrThrow(WorldClocks.OVERWORLD);
    }

    public long getOverworldClockTime() {
        return clockManager().getTotalTicks(overworldClock());
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public Iterable<Entity> getAllEntities() {
        return new ArrayList<>(entities);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity e : entities) {
            if (type.isInstance(e) && e.isAlive() && e.getBoundingBox().intersects(box) && filter.test(type.cast(e))) {
                found.add(type.cast(e));
            }
        }
        return found;
    }

    /** Adds the entity and fires ENTITY_LOAD, as when an entity joins a level. */
    public boolean addFreshEntity(Entity entity) {
        entities.add(entity);
        if (entity instanceof ServerPlayer p) players.add(p);
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        return true;
    }

    /** Ticks every entity, then drops the removed ones. */
    public void tickEntities() {
        for (Entity e : new ArrayList<>(entities)) {
            if (e.isAlive()) e.tick();
        }
        entities.removeIf(Entity::isRemoved);
        players.removeIf(Entity::isRemoved);
    }

    public boolean destroyBlock(BlockPos pos, boolean drop) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        if (drop) {
            // Drops one item named by the block id, unlike Minecraft, which rolls the block's loot
            // table and plays the break effect.
            addFreshEntity(new ItemEntity(this, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5,
                    new ItemStack(new Item(state.getBlock().id().toString()))));
        }
        return true;
    }

    /** Stage -1 clears the crack; every stage sent is kept per position. */
    public void destroyBlockProgress(int breakerId, BlockPos pos, int stage) {
        // Only records the stage; Minecraft sends it to nearby players.
        crackStages.computeIfAbsent(pos, p -> new ArrayList<>()).add(stage);
    }

    public List<Integer> crackStages(BlockPos pos) {
        return crackStages.getOrDefault(pos, List.of());
    }

    /** One above the highest block with collision, or the floor of the world where there is none. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        // Ignores the heightmap type and scans down for collision; Minecraft reads the chosen
        // heightmap.
        for (int y = getMaxY(); y >= getMinY(); y--) {
            BlockPos pos = new BlockPos(x, y, z);
            if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty()) return y + 1;
        }
        return getMinY();
    }

    public void playSound(Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(Entity except, double x, double y, double z, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
        // Only records the sound and ignores except; Minecraft sends it to nearby players other
        // than except.
        sounds.add(new Sound(sound, source, x, y, z, volume, pitch));
    }

    public List<Sound> sounds() {
        return sounds;
    }

    public int sendParticles(ParticleOptions type, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        // Returns count and drops spread and speed; Minecraft returns how many players received
        // the particles.
        particles.add(new Particles(type, x, y, z, count));
        return count;
    }

    public List<Particles> particles() {
        return particles;
    }
}
