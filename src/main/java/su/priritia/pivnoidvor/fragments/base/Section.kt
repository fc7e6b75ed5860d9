/*
 * Sections a screen can belong to; Fragments entries default to NON_SECTION.
 */
package su.priritia.pivnoidvor.fragments.base

enum class Section {
    CONTACTS,
    PROMOS,
    MAIN,
    FRIENDS,
    CART,
    MENU,
    WITHOUT_SECTION,
    NON_SECTION
}
