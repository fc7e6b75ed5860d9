/*
 * Calls start from the base constructor, so building a command starts it before subclass
 * properties are initialised.
 */
package su.priritia.pivnoidvor.model.commands

abstract class BaseCommand {

  init {
    start()
  }

  abstract fun start()
}
