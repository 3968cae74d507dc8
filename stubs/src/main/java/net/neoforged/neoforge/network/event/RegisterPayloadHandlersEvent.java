// Stand-in for NeoForge's payload registration event, posted on the mod bus.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    /** Both sides of this integrated game run the same mod, so protocol versions always agree. */
    public PayloadRegistrar registrar(String version) {
        return new PayloadRegistrar();
    }
}
