// Stand-in host part: Mixin's logger for the agent, writing WARN and above to stderr.
package host.agent;

import org.spongepowered.asm.logging.Level;
import org.spongepowered.asm.logging.LoggerAdapterAbstract;

final class StderrLogger extends LoggerAdapterAbstract {

    StderrLogger(String id) {
        super(id);
    }

    @Override
    public String getType() {
        return "AeroHost stderr";
    }

    @Override
    public void catching(Level level, Throwable t) {
        log(level, "Catching " + t, t);
    }

    @Override
    public void log(Level level, String message, Object... params) {
        FormattedMessage formatted = new FormattedMessage(message, params);
        log(level, formatted.getMessage(), formatted.getThrowable());
    }

    @Override
    public void log(Level level, String message, Throwable t) {
        if (level.ordinal() > Level.WARN.ordinal()) {
            return;
        }
        System.err.println("[" + getId() + "/" + level + "] " + message);
        // Only FATAL and ERROR print a stack trace; a WARN shows just the throwable's one-line
        // string.
        if (t != null && level != Level.WARN) {
            t.printStackTrace(System.err);
        } else if (t != null) {
            System.err.println("  " + t);
        }
    }

    @Override
    public <T extends Throwable> T throwing(T t) {
        log(Level.WARN, "Throwing " + t, t);
        return t;
    }
}
