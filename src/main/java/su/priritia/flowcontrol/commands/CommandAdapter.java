/*
 * No-op Command, so subclasses override only the methods they need.
 */
package su.priritia.flowcontrol.commands;

import android.os.Bundle;

public class CommandAdapter implements Command {
    @Override
    public void forward(Bundle params) {

    }

    @Override
    public void rollback() {

    }
}
