// Stand-in host part: Mixin's service bootstrap for the agent; the host needs no bootstrapping.
package host.agent;

import org.spongepowered.asm.service.IMixinServiceBootstrap;

public class AeroServiceBootstrap implements IMixinServiceBootstrap {

    @Override
    public String getName() {
        return "AeroHost";
    }

    @Override
    public String getServiceClassName() {
        return AeroMixinService.class.getName();
    }

    @Override
    public void bootstrap() {
    }
}
