// Stand-in for Minecraft's BlockBehaviour: block properties, default behaviour and the state class the mixins hook.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.MapCodec;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    /** Every block state ever made, indexed by its id. */
    protected static final List<BlockState> STATE_IDS = new ArrayList<>();

    protected final Properties properties;
    private final List<Property<?>> stateProperties = new ArrayList<>();
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private BlockState defaultState;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        createBlockStateDefinition(stateProperties);
        Map<Property<?>, Comparable<?>> values = new LinkedHashMap<>();
        for (Property<?> p : stateProperties) {
            values.put(p, p.getPossibleValues().get(0));
        }
        defaultState = stateFor(values);
    }

    protected void createBlockStateDefinition(List<Property<?>> builder) {
    }

    protected abstract MapCodec<? extends Block> codec();

    public BlockState defaultBlockState() {
        return defaultState;
    }

    protected void registerDefaultState(BlockState state) {
        defaultState = state;
    }

    private BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        // States are made lazily when setValue first reaches a combination, so ids follow first
        // use; the game's StateDefinition creates every combination up front.
        return states.computeIfAbsent(values, v -> {
            BlockState state = new BlockState((Block) this, v, STATE_IDS.size());
            STATE_IDS.add(state);
            return state;
        });
    }

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moving) {
    }

    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return VoxelShape.BLOCK;
    }

    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // The game's base method returns true; support below is a rule of this stub's Properties.
        return !properties.needsSupport || level.getBlockState(pos.below()).isSolid();
    }

    /** Blocks that need support below break (turn to air) once a neighbour change leaves them unsupported. */
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState, LevelAccessor level,
                                     BlockPos pos, BlockPos neighborPos) {
        // The game's base updateShape returns the state unchanged.
        return properties.needsSupport && !state.canSurvive(level, pos) ? Blocks.AIR.defaultBlockState() : state;
    }

    protected int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    protected boolean isSignalSource(BlockState state) {
        return false;
    }

    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // The context is ignored here; the game also refuses replacement when the held item is
        // this block's own item.
        return properties.replaceable;
    }

    /** Block settings, set fluently as the game's are. */
    public static class Properties {
        boolean isAir;
        boolean solid = true;
        boolean replaceable;
        boolean needsSupport;
        boolean randomTicks;
        float strength;
        MapColor mapColor = MapColor.NONE;
        SoundType soundType = SoundType.STONE;
        /**
         * Both predicates are true for every state here; the game's defaults test the state's
         * collision shape.
         */
        StatePredicate isSuffocating = (s, l, p) -> true;
        StatePredicate isViewBlocking = (s, l, p) -> true;

        public static Properties of() {
            return new Properties();
        }

        public Properties mapColor(MapColor color) {
            mapColor = color;
            return this;
        }

        public Properties strength(float value) {
            strength = value;
            return this;
        }

        public Properties sound(SoundType type) {
            soundType = type;
            return this;
        }

        public Properties randomTicks() {
            randomTicks = true;
            return this;
        }

        public Properties isSuffocating(StatePredicate predicate) {
            isSuffocating = predicate;
            return this;
        }

        public Properties isViewBlocking(StatePredicate predicate) {
            isViewBlocking = predicate;
            return this;
        }

        public Properties air() {
            // The game's air() sets only the air flag; this one also clears solid and marks the
            // block replaceable.
            isAir = true;
            solid = false;
            replaceable = true;
            return this;
        }

        public Properties noCollission() {
            solid = false;
            return this;
        }

        public Properties replaceable() {
            replaceable = true;
            // The game's replaceable() only sets the replaceable flag; clearing solid is this
            // stub's own.
            solid = false;
            return this;
        }

        /** Host setting: the block breaks without a solid block under it (attachments, doors, plants). */
        public Properties needsSupportBelow() {
            needsSupport = true;
            return this;
        }
    }

    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    /** One combination of a block's property values; FloatingPlacementMixin hooks canSurvive and updateShape here. */
    public abstract static class BlockStateBase {
        private final Block owner;
        private final Map<Property<?>, Comparable<?>> values;
        private final int id;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values, int id) {
            this.owner = owner;
            this.values = values;
            this.id = id;
        }

        private BlockState asState() {
            return (BlockState) this;
        }

        public int id() {
            return id;
        }

        public Block getBlock() {
            return owner;
        }

        public boolean is(Block block) {
            return owner == block;
        }

        public boolean is(TagKey<Block> tag) {
            return tag.contains(owner);
        }

        public boolean isAir() {
            return ((BlockBehaviour) owner).properties.isAir;
        }

        public boolean isSolid() {
            return ((BlockBehaviour) owner).properties.solid;
        }

        public boolean isRandomlyTicking() {
            return ((BlockBehaviour) owner).properties.randomTicks;
        }

        public SoundType getSoundType() {
            return ((BlockBehaviour) owner).properties.soundType;
        }

        public boolean canSurvive(LevelReader level, BlockPos pos) {
            return owner.canSurvive(asState(), level, pos);
        }

        public BlockState updateShape(Direction direction, BlockState neighborState, LevelAccessor level, BlockPos pos,
                                      BlockPos neighborPos) {
            return owner.updateShape(asState(), direction, neighborState, level, pos, neighborPos);
        }

        public int getSignal(BlockGetter level, BlockPos pos, Direction direction) {
            return owner.getSignal(asState(), level, pos, direction);
        }

        public boolean isSignalSource() {
            return owner.isSignalSource(asState());
        }

        public boolean canBeReplaced(BlockPlaceContext context) {
            return owner.canBeReplaced(asState(), context);
        }

        public void tick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner.tick(asState(), level, pos, random);
        }

        public void randomTick(ServerLevel level, BlockPos pos, RandomSource random) {
            owner.randomTick(asState(), level, pos, random);
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean moving) {
            owner.onPlace(asState(), level, pos, oldState, moving);
        }

        public Collection<Property<?>> getProperties() {
            return values.keySet();
        }

        public boolean hasProperty(Property<?> property) {
            return values.containsKey(property);
        }

        @SuppressWarnings("unchecked")
        public <T extends Comparable<T>> T getValue(Property<T> property) {
            Comparable<?> v = values.get(property);
            if (v == null) {
                throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
            }
            return (T) v;
        }

        public <T extends Comparable<T>, V extends T> BlockState setValue(Property<T> property, V value) {
            if (!values.containsKey(property) || !property.getPossibleValues().contains(value)) {
                throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner);
            }
            Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
            next.put(property, value);
            return ((BlockBehaviour) owner).stateFor(next);
        }

        @Override
        public String toString() {
            return "Block{" + owner + "}" + (values.isEmpty() ? "" : values.toString());
        }
    }
}
