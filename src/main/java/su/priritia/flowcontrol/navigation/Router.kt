package su.priritia.flowcontrol.navigation

/**
 * Maps each state to the command that runs when the navigator enters it. A later add for the same
 * state replaces the earlier command.
 */
class Router<FS, C> {
    private val commands = HashMap<FS, C>()

    fun add(state: FS, command: C) {
        commands[state] = command
    }

    fun get(state: FS): C? = commands[state]
}
