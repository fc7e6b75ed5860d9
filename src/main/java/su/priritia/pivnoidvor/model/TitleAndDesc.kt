/*
 * Pairs a required title with an optional description, compared and hashed by both.
 */
package su.priritia.pivnoidvor.model

data class TitleAndDesc(var title: String, var desc: String?) {

}
