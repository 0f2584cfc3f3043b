package app.event;

/**
 * Command posted on the event bus.
 */
public class CommandEvent {
    /**
     * Callers pass null when a command carries no data.
     */
    private Object payload;
    private int type;
    /**
     * Null on a command; the screen that runs the command sets it on the result it posts back.
     */
    private Integer code;

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public Object getPayload() {
        return payload;
    }

    public int getType() {
        return type;
    }

    public Integer getCode() {
        return code;
    }
}
