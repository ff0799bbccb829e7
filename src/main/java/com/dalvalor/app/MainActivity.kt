/*
 * The launcher activity: shows the editor screen, edge to edge, with the app's view model.
 */
package com.dalvalor.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import com.dalvalor.app.ui.DalvaLorScreen
import com.dalvalor.app.ui.MainViewModel
import com.dalvalor.app.ui.theme.TelemetryTheme

class MainActivity : ComponentActivity() {
    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        setContent { TelemetryTheme { DalvaLorScreen(viewModel) } }
    }
}
