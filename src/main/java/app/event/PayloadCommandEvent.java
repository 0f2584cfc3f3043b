package app.event;

/**
 * A command, or its result, that carries data in its payload.
 */
public class PayloadCommandEvent extends CommandEvent {
}
