/*
 * A command that receives its Context when executed.
 */
package su.priritia.pivnoidvor.helpers;

import android.content.Context;

public interface WithContextCommand {
    void execute(Context context);
}
