package standin.loader;

import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/**
 * Stand-in for the part of Fabric Loader that applies mixins (the loader can't be had here): a java agent that
 * starts the real Mixin library with the configs named in each mod's fabric.mod.json, and mixes them into the
 * game's classes as they load. A mixin that fails to apply stops the game, as a failed start does.
 */
public final class Agent {

    private Agent() {
    }

    public static void premain(String args, Instrumentation instrumentation) throws Exception {
        // As the game does: images are made in memory, never shown through AWT (DISPLAY is set for the dialog).
        System.setProperty("java.awt.headless", "true");
        MixinBootstrap.init();
        List<String> packages = new ArrayList<>(List.of("net/minecraft/", "com/mojang/"));
        for (Map<String, Object> mod : FabricLoader.getInstance().getMods()) {
            for (Object config : (List<?>) mod.getOrDefault("mixins", List.of())) Mixins.addConfiguration((String) config);
        }
        Mixins.getConfigs().forEach(c -> packages.add(c.getConfig().getMixinPackage().replace('.', '/')));
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        IMixinTransformer transformer = ((StandInMixinService) MixinService.getService()).createTransformer();

        instrumentation.addTransformer(new ClassFileTransformer() {
            @Override
            public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
                if (name == null || packages.stream().noneMatch(name::startsWith)) return null;
                try {
                    return transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
                } catch (Throwable t) {
                    // The JVM would swallow this and load the class unmixed.
                    t.printStackTrace();
                    Runtime.getRuntime().halt(1);
                    return null;
                }
            }
        });
    }
}
