/*
 * View contract for clicks on the empty and error placeholders. The interface-level
 * add-to-end-single strategy keeps only the latest call of each method for replay.
 */
package com.ralmetor.archisnapper5.base.view

import com.arellomobile.mvp.MvpView
import com.arellomobile.mvp.viewstate.strategy.AddToEndSingleStrategy
import com.arellomobile.mvp.viewstate.strategy.StateStrategyType

@StateStrategyType(AddToEndSingleStrategy::class)
interface HideShowContentInteractionView : MvpView {

    fun onEmptyViewClick()

    fun onErrorViewClick()
}
