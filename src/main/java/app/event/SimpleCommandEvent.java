package app.event;

/**
 * A command that names a setting row by its type and carries nothing else.
 */
public class SimpleCommandEvent extends CommandEvent {
}
