// Stand-in for Forge's event bus: an event, which may be cancelled (if @Cancelable) and carry a result.
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;
    private Result result = Result.DEFAULT;

    public enum Result {
        DENY, DEFAULT, ALLOW
    }

    public boolean isCancelable() {
        for (Class<?> c = getClass(); c != Event.class; c = c.getSuperclass()) {
            if (c.isAnnotationPresent(Cancelable.class)) return true;
        }
        return false;
    }

    public boolean isCanceled() { return canceled; }

    public void setCanceled(boolean cancel) {
        if (!isCancelable()) throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: " + getClass());
        canceled = cancel;
    }

    public Result getResult() { return result; }

    public void setResult(Result value) { result = value; }
}
