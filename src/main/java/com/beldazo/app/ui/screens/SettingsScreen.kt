/*
 * Compose screen for the More tab. It has buttons that start a sale, purchase or estimate or a
 * desktop QR scan, then the workspace choice, the online-store switch and a manual sync, then a
 * payment form for a chosen party. Everything it shows comes from SettingsViewModel's flows. The
 * screen itself keeps only the picked party, the typed amount and whether the party menu is open.
 * A workspace change passes the restart lambda to the view model.
 */
package com.beldazo.app.ui.screens

import android.app.Activity
import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.beldazo.app.MainActivity
import com.beldazo.app.data.local.entity.PartyEntity

@Composable
fun SettingsScreen(
    padding: PaddingValues,
    onSale: () -> Unit,
    onPurchase: () -> Unit,
    onEstimate: () -> Unit,
    onScan: () -> Unit,
    vm: SettingsViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val workspace by vm.workspace.collectAsState()
    val storeSync by vm.storeSync.collectAsState()
    val lastSync by vm.lastSync.collectAsState()
    val parties by vm.parties.collectAsState()
    val status by vm.status.collectAsState()
    val busy by vm.busy.collectAsState()
    var party by remember { mutableStateOf<PartyEntity?>(null) }
    var amount by remember { mutableStateOf("") }
    var showParties by remember { mutableStateOf(false) }
    // Every screen's view model reads the database it was made with, so a new workspace needs a
    // fresh MainActivity in a fresh task.
    val restart = {
        (context as? Activity)?.let { a ->
            a.startActivity(Intent(a, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            // The activity finishes only after the new task has been started. If the context is
            // not an Activity nothing happens, and the lambda still returns Unit, so it fits a ()
            // -> Unit callback.
            a.finish()
        }
        Unit
    }

    Column(
        Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text("More", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Button(onClick = onSale, modifier = Modifier.fillMaxWidth()) { Text("New sale") }
        Button(onClick = onPurchase, modifier = Modifier.fillMaxWidth()) { Text("New purchase") }
        Button(onClick = onEstimate, modifier = Modifier.fillMaxWidth()) { Text("New estimate") }
        OutlinedButton(onClick = onScan, modifier = Modifier.fillMaxWidth()) { Text("Scan desktop QR") }

        HorizontalDivider()
        Text("Workspace", fontWeight = FontWeight.SemiBold)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The chip labels are the workspace values themselves, capitalised for display, so
            // "online" shows as "Online". Tapping the chip that is already selected does nothing,
            // so switchWorkspace and the restart run only on a real change.
            listOf("offline", "online").forEach { mode ->
                FilterChip(
                    selected = workspace == mode,
                    onClick = { if (workspace != mode) vm.switchWorkspace(mode, restart) },
                    label = { Text(mode.replaceFirstChar { it.uppercase() }) },
                )
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.SpaceBetween) {
            Text("Sync online store")
            // The switch shows storeSync from the view model and forwards each new value to
            // setStoreSync.
            Switch(checked = storeSync, onCheckedChange = { vm.setStoreSync(it) })
        }
        // A blank lastSync is shown as "never".
        Text("Last sync: ${lastSync.ifBlank { "never" }}")
        // The button is disabled while busy, so a second sync cannot start from here until busy is
        // false again.
        Button(onClick = { vm.syncNow() }, enabled = !busy, modifier = Modifier.fillMaxWidth()) {
            Text(if (busy) "Syncing…" else "Sync now")
        }

        HorizontalDivider()
        Text("Payments", fontWeight = FontWeight.SemiBold)
        OutlinedButton(onClick = { showParties = true }, modifier = Modifier.fillMaxWidth()) {
            Text(party?.name ?: "Select party")
        }
        // The menu lists the view model's parties; picking one stores it and closes the menu.
        DropdownMenu(expanded = showParties, onDismissRequest = { showParties = false }) {
            parties.forEach { p ->
                DropdownMenuItem(text = { Text(p.name) }, onClick = { party = p; showParties = false })
            }
        }
        // The amount is kept as the raw typed string and passed to payIn or payOut without
        // parsing.
        OutlinedTextField(amount, { amount = it }, Modifier.fillMaxWidth(), label = { Text("Amount") }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Both payment buttons stay disabled until a party is picked. The party and the amount
            // keep their values after a tap.
            Button(onClick = { party?.let { vm.payIn(it, amount) } }, enabled = party != null) { Text("Payment in") }
            Button(onClick = { party?.let { vm.payOut(it, amount) } }, enabled = party != null) { Text("Payment out") }
        }
        // Status text appears at the bottom only while the view model has a value for it.
        status?.let { Text(it) }
    }
}
