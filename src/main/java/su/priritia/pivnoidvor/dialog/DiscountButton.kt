/*
 * Identifies which DiscountDialog button was pressed: Cancel reports BACK_TO_CATALOG, OK reports
 * OK.
 */
package su.priritia.pivnoidvor.dialog

enum class DiscountButton {
	BACK_TO_CATALOG, OK
}
