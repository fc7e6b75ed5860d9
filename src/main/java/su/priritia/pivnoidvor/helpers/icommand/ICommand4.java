/*
 * A callback with four arguments.
 */
package su.priritia.pivnoidvor.helpers.icommand;

public interface ICommand4<T, V, I, L> {
    void exec(T p, V p2, I p3, L param3);
}
