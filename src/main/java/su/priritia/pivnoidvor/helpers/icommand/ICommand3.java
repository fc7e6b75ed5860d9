/*
 * A callback with three arguments.
 */
package su.priritia.pivnoidvor.helpers.icommand;

public interface ICommand3<T, V, I> {
    void exec(T p, V p2, I param3);
}
