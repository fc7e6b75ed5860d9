/*
 * A reversible step: forward runs it with parameters, rollback undoes it.
 */
package su.priritia.flowcontrol.commands;

import android.os.Bundle;

public interface Command {

	void forward(Bundle params);

	void rollback();
}
