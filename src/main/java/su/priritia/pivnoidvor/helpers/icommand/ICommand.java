/*
 * A callback with one argument.
 */
package su.priritia.pivnoidvor.helpers.icommand;

public interface ICommand<T> {
    void exec(T param);
}
