package app.event;

/**
 * Command posted on the event bus.
 */
public class CommandEvent {
    /**
     * Callers pass null when a command carries no data.
     */
    private Object payload;

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setType(int type) {
    }

    public void setCode(int code) {
    }
}
