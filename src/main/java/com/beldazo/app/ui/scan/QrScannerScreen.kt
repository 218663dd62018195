/*
 * Compose screen that starts a QR-only scan through an activity-result launcher as soon as it
 * enters composition. While the camera activity is up it shows a waiting message and a Cancel
 * button.
 */
package com.beldazo.app.ui.scan

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanOptions

/**
 * Opens the scanner library's camera activity once. A scanned value goes to [onCode]; a
 * cancelled scan (no contents) goes to [onClose].
 */
@Composable
fun QrScannerScreen(onCode: (String) -> Unit, onClose: () -> Unit) {
    val scanner = rememberLauncherForActivityResult(ScanContract()) { result ->
        val contents = result.contents
        // Blank contents count as cancelled as well, so onCode is only called with a non-blank
        // string.
        if (contents.isNullOrBlank()) onClose() else onCode(contents)
    }
    // Because the effect is keyed on Unit, it launches once each time the screen enters
    // composition; recomposition does not start a new scan.
    LaunchedEffect(Unit) {
        scanner.launch(
            ScanOptions()
                .setDesiredBarcodeFormats(ScanOptions.QR_CODE)
                .setPrompt("Scan the QR shown on the desktop")
                .setBeepEnabled(false)
                .setOrientationLocked(false),
        )
    }
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Scanning the desktop QR…")
        OutlinedButton(onClick = onClose) { Text("Cancel") }
    }
}
