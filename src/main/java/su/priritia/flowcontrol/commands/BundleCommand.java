package su.priritia.flowcontrol.commands;

/**
 * The command a Router runs for a state: forward gets the Bundle the state was entered with.
 * Both steps do nothing here; subclasses override the one they need.
 */
public class BundleCommand extends CommandAdapter {
}
