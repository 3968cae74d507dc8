/*
 * Registers four double tire items and a block set, and makes many items from other mods and
 * vanilla logs usable as Offroad tires. The constructor logs a startup banner, registers the
 * deferred registers, and puts the new tires into an Offroad creative section. It then hooks
 * listeners on the mod bus for default-component edits, network sync and a built-in resource pack.
 * Client rendering is hooked only on the client. During the component event, each target item is
 * looked up by id and passed through the modTire overloads. They all end in the nine-argument
 * version, which skips missing items and sets a TIRE component. That component is built by
 * makeTireLike, the same reflective factory that the four registered tire items use.
 */
package dev.belvania;

import dev.ryanhcode.offroad.Offroad;
import dev.ryanhcode.offroad.content.components.TireLike;
import dev.ryanhcode.offroad.content.items.tire.TireItem;
import dev.ryanhcode.offroad.index.OffroadDataComponents;
import dev.simulated_team.simulated.registrate.SimulatedRegistrate;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 主模块（NeoForge 入口类）。负责：
 *
 * <ol>
 *   <li>注册本模组的双联轮胎物品；</li>
 *   <li>通过 Simulated 的 {@link SimulatedRegistrate} 把新增轮胎归入 Offroad 的创造栏分区；</li>
 *   <li>监听 {@link ModifyDefaultComponentsEvent} 给其它物品（齿轮 / 船体 / 阀门 / 飞轮 / 原版木头等）
 *       注入轮胎参数。</li>
 * </ol>
 */
@Mod(BelvaNiaMod.MODID)
public class BelvaNiaMod {
    /**
     * The namespace for the item register, the logger, the Offroad section entries and the pack
     * id. The translation keys below spell the same string out literally, so a rename has to
     * update them too.
     */
    public static final String MODID = "aero_wheel_extra";

    /**
     * The logger carries the mod id as its name, and every message also prints the id in brackets.
     */
    private static final Logger LOG = LogManager.getLogger(MODID);

    /**
     * 打印本次游戏加载的版本，以及线控兼容与打字机按键旁听的装配状态。
     */
    private static void logStartupBanner() {
        // Stays "?" if the mod container is missing or if anything in the lookup throws. That way
        // the banner can never stop the constructor.
        String version = "?";
        try {
            version = ModList.get().getModContainerById(MODID)
                    .map(c -> c.getModInfo().getVersion().toString())
                    .orElse("?");
        } catch (Throwable ignored) {}

        // 检查打字机按键包上的按键旁听插桩是否生效
        String hubStatus = "目标类不存在（没装 drivebywire-typewriter）";
        // If Class.forName cannot find the packet class, it throws before hubStatus is reassigned,
        // and the "class not present" text stays in place.
        try {
            Class<?> pkt = Class.forName("org.sparklezfish.drivebywire.typewriter.network.TypewriterHubKeyPacket");
            boolean found = false;
            // Finds the hook by matching only the end of the method name. Any declared method
            // whose name ends in "$observeTypewriterKey" counts, whatever comes before it.
            for (java.lang.reflect.Method m : pkt.getDeclaredMethods()) {
                if (m.getName().endsWith("$observeTypewriterKey")) {
                    found = true;
                    break;
                }
            }
            // Two outcomes remain once the class has loaded: a method matched, or the class is
            // present but has no matching method.
            hubStatus = found ? "按键旁听已生效" : "目标类在、但旁听插桩未生效";
        } catch (Throwable ignored) {}

        // A single info line gives the loaded version, whether WireSignal reports the wire
        // compatibility as available, and the typewriter hook status.
        LOG.info("[{}] ===== 本次游戏加载的版本：{} ===== 线控/线网兼容={}；打字机{}",
                MODID, version,
                dev.belvania.world.WireSignal.available() ? "可用" : "不可用",
                hubStatus);
    }

    /**
     * NeoForge passes in the mod event bus. The registers and listeners must be attached to it
     * here, during construction, so they take part in registration and the later events.
     */
    public BelvaNiaMod(IEventBus modBus) {
        logStartupBanner();
        // 注册本模组自身的物品 DeferredRegister
        ITEMS.register(modBus);
        // 注册本模组的方块
        dev.belvania.world.ModBlocks.register(modBus);

        // 把新增轮胎归入 Offroad 的创造栏分区
        SimulatedRegistrate registrate = Offroad.getRegistrate();
        // The Offroad section is chosen first, then the four ids are added. Each id's path must
        // exactly match a name passed to ITEMS.register below, or the entry points at nothing.
        registrate.inSection(ResourceLocation.tryBuild("offroad", "offroad"));
        // Same namespace and path as DOUBLE_SMALL_TIRE. The next three lines follow the same rule
        // for the other three tires.
        registrate.addExtraItem(ResourceLocation.tryBuild(MODID, "double_small_tire"));
        registrate.addExtraItem(ResourceLocation.tryBuild(MODID, "double_tire"));
        registrate.addExtraItem(ResourceLocation.tryBuild(MODID, "double_large_tire"));
        registrate.addExtraItem(ResourceLocation.tryBuild(MODID, "double_monstrous_tire"));

        // A bound method reference, so the component edit runs on this mod instance when NeoForge
        // fires ModifyDefaultComponentsEvent.
        modBus.addListener(this::modifyDefaultComponents);
        // 降水轨迹同步
        modBus.addListener(dev.belvania.net.RainTrackSync::register);
        // 转向豁免同步
        modBus.addListener(dev.belvania.net.SteerExemptSync::register);
        // 碾压脚步声同步
        modBus.addListener(dev.belvania.net.RollStepSoundSync::register);
        // 客户端渲染只在客户端装配，专服不碰 client 类
        if (net.neoforged.fml.loading.FMLEnvironment.dist == net.neoforged.api.distmarker.Dist.CLIENT) {
            dev.belvania.client.RainTrackOverlayRenderer.register();
        }
        // 内置的可选客户端资源包
        modBus.addListener(this::onAddPackFinders);
    }

    private void onAddPackFinders(AddPackFindersEvent event) {
        // Offers the built-in client pack named wheels_tiries. The false argument means the pack
        // is not forced on, and it is placed at the bottom of the list.
        event.addPackFinders(
                ResourceLocation.fromNamespaceAndPath(MODID, "wheels_tiries"),
                PackType.CLIENT_RESOURCES,
                Component.translatable("pack.aero_wheel_extra.wheels_tiries"),
                PackSource.BUILT_IN,
                false, // 默认不启用，需要玩家手动开启
                Pack.Position.BOTTOM // 放在资源包列表底部
        );
    }

    // ================== 注册的物品 ==================

    /** 本模组自己的物品注册表。 */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MODID);

    /**
     * 双联小轮胎：半径 0.75。
     */
    public static final Supplier<Item> DOUBLE_SMALL_TIRE = ITEMS.register("double_small_tire",
            () -> new TireItem(new Item.Properties()
                    // 半径 0.75；旋转 (90, 0, 0)；无偏移
                    .component(OffroadDataComponents.TIRE, makeTireLike(0.75f, new Vec3(90, 0, 0), Vec3.ZERO))
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.aero_wheel_extra.double_small_tire.desc")))))
    );

    /**
     * 双联轮胎：半径 1.0。
     */
    public static final Supplier<Item> DOUBLE_TIRE = ITEMS.register("double_tire",
            () -> new TireItem(new Item.Properties()
                    // 半径 1.0；旋转 (90, 0, 0)；无偏移
                    .component(OffroadDataComponents.TIRE, makeTireLike(1.0f, new Vec3(90, 0, 0), Vec3.ZERO))
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.aero_wheel_extra.double_tire.desc")))))
    );

    /**
     * 双联大轮胎：半径 1.25。
     */
    public static final Supplier<Item> DOUBLE_LARGE_TIRE = ITEMS.register("double_large_tire",
            () -> new TireItem(new Item.Properties()
                    // 半径 1.25；旋转 (90, 0, 0)；无偏移
                    .component(OffroadDataComponents.TIRE, makeTireLike(1.25f, new Vec3(90, 0, 0), Vec3.ZERO))
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.aero_wheel_extra.double_large_tire.desc")))))
    );

    /**
     * 双联超大轮胎：半径 2.0。
     */
    public static final Supplier<Item> DOUBLE_MONSTROUS_TIRE = ITEMS.register("double_monstrous_tire",
            () -> new TireItem(new Item.Properties()
                    .component(OffroadDataComponents.TIRE, makeTireLike(2.0f, new Vec3(90, 0, 0), Vec3.ZERO))
                    .component(DataComponents.LORE, new ItemLore(List.of(
                            Component.translatable("item.aero_wheel_extra.double_monstrous_tire.desc")))))
    );

    // ================== 组件修改（其它物品作为轮胎） ==================

    /** 按命名空间 + 路径取物品；不存在返回 null。 */
    private static Item item(String namespace, String path) {
        // The item registry gives back air, not null, for an unknown key. For example,
        // item("create", "cogwheel") without Create installed returns AIR, which this line turns
        // into null so that modTire skips it.
        Item i = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(namespace, path));
        return (i != null && i != Items.AIR) ? i : null;
    }

    /** 给其它模组的物品及原版木头注入轮胎组件。 */
    private void modifyDefaultComponents(ModifyDefaultComponentsEvent event) {

        // ---- Create 齿轮 ----
        modTire(event, item("create", "cogwheel"),      0.6f,  90, 0, 0); // 齿轮
        // The radius-only overload applies the default rotation (90, 0, 0). Large cogwheels
        // therefore end up with the same rotation that small ones are given explicitly.
        modTire(event, item("create", "large_cogwheel"),       1.0f);      // 大齿轮
        modTire(event, item("create", "andesite_encased_cogwheel"),      0.6f,  90, 0, 0); // 安山岩外壳齿轮
        modTire(event, item("create", "andesite_encased_large_cogwheel"),       1.0f);
        modTire(event, item("create", "brass_encased_cogwheel"),         0.6f,  90, 0, 0);
        modTire(event, item("create", "brass_encased_large_cogwheel"),       1.0f);

        // ---- Create Deco 船体（不旋转） ----
        modTire(event, item("createdeco", "andesite_hull"),           1.0f,  0, 0, 0); // 安山岩船体
        modTire(event, item("createdeco", "brass_hull"),                1.0f,  0, 0, 0); // 黄铜船体
        modTire(event, item("createdeco", "copper_hull"),              1.0f,  0, 0, 0); // 铜船体
        modTire(event, item("createdeco", "industrial_iron_hull"),     1.0f,  0, 0, 0); // 工业铁船体
        modTire(event, item("createdeco", "iron_hull"),              1.0f,  0, 0, 0); // 铁船体
        modTire(event, item("createdeco", "zinc_hull"),              1.0f,  0, 0, 0); // 锌船体

        // ---- Bits 'n' Bobs：法兰齿轮 ----
        modTire(event, item("bits_n_bobs", "small_flanged_cogwheel"),      0.6f,  90, 0, 0);
        modTire(event, item("bits_n_bobs", "large_flanged_cogwheel"),       1.0f);

        // ---- Create 阀门手轮（含各染色款） ----
        modValve(event, item("create", "copper_valve_handle"));
        modValve(event, item("create", "fluid_valve"));
        // DyeColor.values() yields all 16 colours. getName() gives names such as "red", which
        // become "red_valve_handle", and colours Create lacks resolve to null and are skipped.
        for (DyeColor color : DyeColor.values()) {                // 染色阀轮（16 份）
            modValve(event, item("create", color.getName() + "_valve_handle"));
        }

        // ---- AeroNoHorizon：简单转轮零件 ----
        String aeroNoHorizon = "aero_no_horizon";
        modTire(event, item(aeroNoHorizon, "simple_wheel_part"),       1.0f, 0, 0, 0);
        modTire(event, item(aeroNoHorizon, "med_simple_wheel_part"),   0.75f,  0, 0, 0);
        // 小轮带 Z 向 0.5 偏移
        modTire(event, item(aeroNoHorizon, "small_simple_wheel_part"), 0.6f,  0, 0, 0, 0, 0, 0.5f);
        modTire(event, item(aeroNoHorizon, "large_simple_wheel_part"), 1.5f,  0, 0, 0);

        // ---- Railways：机车金属飞轮 ----
        for (String f : RAILWAYS_FLYWHEELS) {
            // Every one of the 32 flywheel paths gets radius 1.375 and the default rotation. Paths
            // missing from the Railways registry are skipped.
            modTire(event, item("railways", f), 1.375f);
        }

        // ---- Design n' Decor：按物品路径后缀分档 ----
        modDnDecor(event);

        // ---- 原版原木与木头 ----
        for (String wood : VANILLA_LOG_TYPES) {
            // Logs and stripped logs use radius 0.6 with the default rotation and no offset.
            modTire(event, item("minecraft", wood + "_log"), 0.6f);
            modTire(event, item("minecraft", "stripped_" + wood + "_log"), 0.6f);
            // 木头方块向下偏移 HIDE_OFFSET 格，用于隐藏其模型
            modTire(event, item("minecraft", wood + "_wood"), 0.6f,  90, 0, 0, 0, -HIDE_OFFSET, 0);
            modTire(event, item("minecraft", "stripped_" + wood + "_wood"), 0.6f,  90, 0, 0, 0, -HIDE_OFFSET, 0);
        }
    }

    /** 阀门手轮共用的轮胎参数：半径 0.4，旋转 (90, 0, 180)，向下偏移 0.125。 */
    private static void modValve(ModifyDefaultComponentsEvent event, Item h) {
        // Handles that item() could not resolve are ignored. Every valve shares one radius,
        // rotation and offset.
        if (h == null) return;
        event.modify(h, builder -> builder.set(OffroadDataComponents.TIRE,
                makeTireLike(0.4f, new Vec3(90, 0, 180), new Vec3(0, -0.125, 0))));
    }

    /**
     * 遍历所有 dndecor 命名空间的物品，按路径后缀分档注入轮胎参数，并把各档数量写进日志。
     */
    private static void modDnDecor(ModifyDefaultComponentsEvent event) {
        int sCog = 0, bCog = 0, flywheel = 0, crush = 0, boiler=0;
        // Walks the whole item registry, so it also picks up dndecor items that no fixed list
        // names. Entries from every other namespace are skipped on the next line.
        for (Item item : BuiltInRegistries.ITEM) {
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            if (id == null || !"dndecor".equals(id.getNamespace())) continue;
            String p = id.getPath();
            // The large-cogwheel suffixes must be tested before "_cogwheel".
            // "brass_large_cogwheel" also ends in "_cogwheel" and would otherwise be sized as a
            // small 0.6 cogwheel instead of 1.0.
            if (p.endsWith("_large_industrial_cogwheel") || p.endsWith("_large_cogwheel")) {
                // 大齿轮：半径 1.0
                modTire(event, item, 1F); bCog++;
            } else if (p.endsWith("_industrial_cogwheel") || p.endsWith("_cogwheel")) {
                // Reached only for cogwheel paths without a large suffix. They get Create's small
                // cogwheel radius and rotation.
                modTire(event, item, 0.6f, 90, 0, 0); sCog++; // 小齿轮：半径 0.6（同 create 齿轮）
            } else if (p.endsWith("_flywheel")) {
                // 飞轮：半径 1.375
                modTire(event, item, 1.375f); flywheel++;
            } else if (p.endsWith("_crushing_wheel")) {
                modTire(event, item, 1.0f); crush++; // 粉碎轮：半径 1.0
            } else if (p.endsWith("_boiler")) {
                // 锅炉：半径 1.0，不旋转
                modTire(event, item, 1F, 0, 0, 0); boiler++;
            }
        }
        // Prints how many items fell into each bucket. All zeros means no dndecor items matched a
        // suffix.
        LOG.info("[{}:DIAG] Design n' Decor 兼容：已注册为轮胎 —— 小齿轮 {}（半径 0.6）、大齿轮 {}（1.0）、飞轮 {}（1.375）、粉碎轮 {}（1.0）、锅炉 {}（1.0，不旋转）",
                MODID, sCog, bCog, flywheel, crush, boiler);
    }

    /** 原版原木的木材种类。 */
    private static final String[] VANILLA_LOG_TYPES = {
            "oak", "spruce", "birch", "jungle", "acacia", "dark_oak", "mangrove", "cherry"
    };

    /** 用于隐藏木头方块模型的向下偏移（格）。 */
    private static final double HIDE_OFFSET = 1e8;

    /**
     * Railways 机车金属飞轮的物品路径（共 32 种），半径统一 1.375。
     */
    private static final String[] RAILWAYS_FLYWHEELS = {
            "locometal_flywheel",
            "black_locometal_flywheel", "blue_locometal_flywheel", "brown_locometal_flywheel",
            "chartreuse_locometal_flywheel", "cyan_locometal_flywheel", "diorite_locometal_flywheel",
            "dripstone_locometal_flywheel", "granite_locometal_flywheel", "gray_locometal_flywheel",
            "green_locometal_flywheel", "light_blue_locometal_flywheel", "light_gray_locometal_flywheel",
            "lime_locometal_flywheel", "limestone_locometal_flywheel", "magenta_locometal_flywheel",
            "maroon_locometal_flywheel", "ochrum_locometal_flywheel", "olive_green_locometal_flywheel",
            "orange_locometal_flywheel", "pine_green_locometal_flywheel", "pink_locometal_flywheel",
            "purple_locometal_flywheel", "red_locometal_flywheel", "royal_blue_locometal_flywheel",
            "scorchia_locometal_flywheel", "sea_green_locometal_flywheel", "tuff_locometal_flywheel",
            "turquoise_locometal_flywheel", "vermilion_locometal_flywheel", "white_locometal_flywheel",
            "yellow_locometal_flywheel"
    };

    /** 往 event 里给某物品设置轮胎组件（旋转 (90, 0, 0)，无偏移）。 */
    private static void modTire(ModifyDefaultComponentsEvent event, Item i, float r) {
        // Default tire rotation (90, 0, 0) with no offset.
        modTire(event, i, r, 90, 0, 0);
    }

    /** 往 event 里给某物品设置轮胎组件（无偏移）。 */
    private static void modTire(ModifyDefaultComponentsEvent event, Item i, float r,
                                double rx, double ry, double rz) {
        // The zero offset is passed on to the full overload.
        modTire(event, i, r, rx, ry, rz, 0, 0, 0);
    }

    /** 往 event 里给某物品设置轮胎组件（含偏移）；物品为空则静默跳过。 */
    private static void modTire(ModifyDefaultComponentsEvent event, Item i, float r,
                                double rx, double ry, double rz, double ox, double oy, double oz) {
        // A null item, from a failed lookup, is silently skipped. Otherwise builder.set replaces
        // any TIRE component the item already had by default.
        if (i == null) return;
        event.modify(i, builder -> builder.set(OffroadDataComponents.TIRE,
                makeTireLike(r, new Vec3(rx, ry, rz), new Vec3(ox, oy, oz))));
    }

    /** 反射构造 TireLike：优先用 5 参构造器，不存在时退回 4 参构造器。 */
    private static TireLike makeTireLike(float r, Vec3 rotation, Vec3 offset) {
        // Tries the five-parameter constructor first, passing an empty Optional and 0.0f for the
        // extra parameters. It falls back to the four-parameter one only when the five-parameter
        // one does not exist at all.
        try {
            return TireLike.class
                    .getConstructor(float.class, Vec3.class, Vec3.class, Optional.class, float.class)
                    .newInstance(r, rotation, offset, Optional.empty(), 0.0f);
        } catch (NoSuchMethodException e) {
            try {
                return TireLike.class.getConstructor(float.class, Vec3.class, Vec3.class, Optional.class)
                        .newInstance(r, rotation, offset, Optional.empty());
            } catch (ReflectiveOperationException e1) {
                // The fallback constructor's reflective failures are wrapped unchecked, so a
                // broken TireLike fails item creation or the component event outright.
                throw new RuntimeException("Failed to create TireLike (4-arg)", e1);
            }
        } catch (ReflectiveOperationException e) {
            // The more specific NoSuchMethodException is caught above. Any other reflective
            // failure of the five-parameter call, such as an exception thrown inside the
            // constructor, lands here and is not retried with four parameters.
            throw new RuntimeException("Failed to create TireLike (5-arg)", e);
        }
    }

}
