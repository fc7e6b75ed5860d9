/*
 * Builds a LambdaTabListener from one select callback, two nulls and true.
 */
package su.priritia.pivnoidvor.helpers.viewlisteners

import com.google.android.material.tabs.TabLayout

class LambdaReselectTabListener(onSelect: (TabLayout.Tab) -> Unit) :
    LambdaTabListener(onSelect, null, null, true)
