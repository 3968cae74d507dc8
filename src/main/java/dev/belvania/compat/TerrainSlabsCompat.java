/*
 * Looks up Terrain Slabs' slab-for-block mapping by reflection, once, and offers it in two
 * directions: a reverse lookup from a slab back to one of four source blocks, and a forward lookup
 * that builds a slab state carrying over the properties it shares with a given state. Every public
 * method first calls init. init stores the resolved Method and the reverse map only if at least
 * one source yielded a distinct slab; otherwise both stay null and every lookup returns null or
 * false.
 */
package dev.belvania.compat;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 地势台阶 (Terrain Slabs) 兼容层。
 *
 * <p>通过反射调用地势台阶的 {@code ModSlabsMap.getSlabForBlock}，建立"半砖 → 来源方块"映射，
 * 并能为来源方块生成对应的半砖 {@link BlockState}。
 *
 * <p>类内全部用反射，编译不依赖地势台阶；地势台阶缺失或 API 不符时只关掉本兼容。
 */
public final class TerrainSlabsCompat {
    private static final Logger LOG = LogManager.getLogger("aero_wheel_extra");

    /** 要查询其半砖的来源方块。 */
    private static final Block[] SOURCES = {
            Blocks.GRASS_BLOCK, Blocks.DIRT, Blocks.SAND, Blocks.RED_SAND
    };

    /**
     * Set before the lookup is attempted, so a failed or empty initialisation is never retried.
     */
    private static boolean initDone = false;
    private static boolean available = false;
    /** {@code ModSlabsMap.getSlabForBlock} 方法句柄（方块 → 它的半砖）。 */
    private static Method getSlabForBlock;
    /** 半砖 → 来源方块。 */
    private static Map<Block, Block> slabToSource;

    private TerrainSlabsCompat() {}

    private static synchronized void init() {
        if (initDone) return;
        initDone = true;
        try {
            Class<?> cls = Class.forName("net.countered.terrainslabs.block.ModSlabsMap");
            Method method = cls.getMethod("getSlabForBlock", Block.class);
            Map<Block, Block> bySlab = new HashMap<>();
            for (Block src : SOURCES) {
                Block slab = invoke(method, src);
                // A null result or a block mapped to itself means that source has no slab, so it
                // is left out of the reverse map.
                if (slab != null && slab != src) bySlab.put(slab, src);
            }
            if (bySlab.isEmpty()) {
                LOG.info("[aero_wheel_extra] 检测到地势台阶，但没有取到任何土壤半砖映射；半砖兼容不启用");
                return;
            }
            // Fields are assigned only after the map is fully built, so a partial map is never
            // stored.
            getSlabForBlock = method;
            slabToSource = bySlab;
            available = true;
            LOG.info("[aero_wheel_extra] 检测到地势台阶 (Terrain Slabs)：已启用半砖车轮印兼容（"
                    + bySlab.size() + " 种半砖）");
        } catch (Throwable t) {
            getSlabForBlock = null;
            slabToSource = null;
            available = false;
            LOG.info("[aero_wheel_extra] 未安装地势台阶 (Terrain Slabs)：半砖车轮印兼容不启用");
        }
    }

    /** 地势台阶是否可用（反射句柄已解析）。 */
    public static boolean available() {
        init();
        return available;
    }

    /** 地势台阶半砖反推其来源方块；非地势台阶半砖 / 不可用返回 null。 */
    public static Block sourceOf(Block slab) {
        init();
        return (slabToSource != null && slab != null) ? slabToSource.get(slab) : null;
    }

    /**
     * {@code src} 对应的地势台阶半砖 {@link BlockState}，并带上 {@code state} 中半砖也有的属性；
     * 地势台阶不可用、参数为 null 或 {@code src} 没有对应半砖时返回 null。
     *
     * @param src 要映射的方块
     * @param state 参考方块态（其属性贴到半砖上）
     */
    public static BlockState slabStateLike(Block src, BlockState state) {
        init();
        if (getSlabForBlock == null || src == null || state == null) return null;
        // The method is called afresh for any src, not only the four in SOURCES, so blocks absent
        // from the reverse map can still yield a slab here.
        Block slabBlock = invoke(getSlabForBlock, src);
        if (slabBlock == null) return null;
        return inherit(state, slabBlock.defaultBlockState());
    }

    /** 反射调 {@code getSlabForBlock(Block)}；结果不是方块或调用失败时返回 null。 */
    private static Block invoke(Method m, Block b) {
        try {
            Object r = m.invoke(null, b);
            // Any return that is not a Block, including null, becomes null.
            return r instanceof Block blk ? blk : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /** 把 {@code from} 的属性贴到 {@code to} 与之共有的属性上。 */
    private static BlockState inherit(BlockState from, BlockState to) {
        BlockState out = to;
        // Only properties the slab also declares are copied; a source property the slab lacks is
        // skipped, and the slab keeps its defaults for everything else.
        for (Property<?> prop : from.getProperties()) {
            if (out.hasProperty(prop)) {
                out = copy(out, from, prop);
            }
        }
        return out;
    }

    /**
     * The type parameter ties the property to its value type, so setValue accepts the value read
     * through the wildcard Property.
     */
    private static <T extends Comparable<T>> BlockState copy(BlockState out, BlockState from, Property<T> prop) {
        return out.setValue(prop, from.getValue(prop));
    }
}
