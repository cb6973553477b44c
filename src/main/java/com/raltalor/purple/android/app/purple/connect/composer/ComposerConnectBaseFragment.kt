/*
 * Makes fragments of the composer connect screen inject from their host activity's own component
 * instead of the generic one passed in.
 */
package com.raltalor.purple.android.app.purple.connect.composer

import com.raltalor.purple.android.app.purple.ComposerConnectActivityComponent
import com.raltalor.purple.android.app.purple.PurpleActivityComponent
import com.raltalor.purple.android.app.purple.PurpleAppBaseFragment

abstract class ComposerConnectBaseFragment : PurpleAppBaseFragment() {

    final override fun performInjection(component: PurpleActivityComponent) {
        // The host must be ComposerConnectActivity, otherwise this cast throws.
        val componentOfActivity = (context as ComposerConnectActivity).composerConnectActivityComponent
        performInjection(componentOfActivity)
    }

    abstract fun performInjection(component: ComposerConnectActivityComponent)
}
