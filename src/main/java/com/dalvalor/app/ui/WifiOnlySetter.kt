/*
 * Wraps viewModel.setWifiOnly as a (Boolean) -> Unit function value.
 */
package com.dalvalor.app.ui

class WifiOnlySetter(private val viewModel: MainViewModel) : (Boolean) -> Unit {
    override fun invoke(wifiOnly: Boolean) = viewModel.setWifiOnly(wifiOnly)
}
