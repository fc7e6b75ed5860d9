/*
 * A callback with two arguments.
 */
package su.priritia.pivnoidvor.helpers.icommand;

public interface ICommand2<T, V> {
    void exec(T p, V param2);
}
