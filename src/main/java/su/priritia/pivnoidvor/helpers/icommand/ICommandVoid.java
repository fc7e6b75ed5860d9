package su.priritia.pivnoidvor.helpers.icommand;

/**
 * A callback with no arguments.
 */
public interface ICommandVoid {
    void exec();
}
