/*
 * Two Compose screens: one links the phone to a desktop company from a scanned QR code or a pasted
 * payload, and one is a dashboard showing monthly metrics, low stock and recent invoices. Both use
 * a local scanning flag, and while it is true they show only QrScannerScreen in place of their
 * normal content. The flag is cleared before the raw code goes to the view model. Everything else
 * shown comes from view model flows read through collectAsState, so the screens recompose whenever
 * those values change.
 */
package com.beldazo.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.beldazo.app.data.money.Money
import com.beldazo.app.ui.scan.QrScannerScreen
import com.beldazo.app.ui.theme.RetailRed
import com.beldazo.app.ui.vm.DashboardViewModel
import com.beldazo.app.ui.vm.LinkViewModel
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun LinkScreen(vm: LinkViewModel = hiltViewModel()) {
    // Both values live in remember only, so the typed payload and the scanner flag are reset if
    // the composition is recreated, for example on rotation.
    var code by remember { mutableStateOf("") }
    var scanning by remember { mutableStateOf(false) }
    val busy by vm.busy.collectAsState()
    val error by vm.error.collectAsState()
    // The early return swaps the whole form for the scanner. Clearing the flag first means the
    // scanner closes whether or not the claim succeeds, and any error then shows on the form.
    if (scanning) {
        QrScannerScreen(
            onCode = { raw ->
                scanning = false
                vm.claim(raw)
            },
            onClose = { scanning = false }
        )
        return
    }
    Column(
        Modifier
            .fillMaxSize()
            .background(Color.White)
            .padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Retail Software", style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, color = RetailRed)
        Text("Scan the desktop Connect Phone / trial QR to sync this phone with your company.")
        Button(onClick = { scanning = true }, modifier = Modifier.fillMaxWidth()) { Text("Scan QR from desktop") }
        OutlinedTextField(code, { code = it }, label = { Text("Paste qr_payload") }, modifier = Modifier.fillMaxWidth(), minLines = 3)
        error?.let { Text(it, color = RetailRed) }
        // The button is disabled while busy or when the field is blank. The pasted text goes to
        // claim as typed, without trimming.
        Button(onClick = { vm.claim(code) }, modifier = Modifier.fillMaxWidth(), enabled = !busy && code.isNotBlank()) {
            if (busy) CircularProgressIndicator(color = Color.White) else Text("Link desktop")
        }
        // Skipping ignores whatever is in the pasted field.
        OutlinedButton(onClick = { vm.skip() }, modifier = Modifier.fillMaxWidth()) { Text("Continue without linking") }
    }
}

@Composable
fun DashboardScreen(
    onSale: () -> Unit,
    onInvoice: (Long) -> Unit,
    padding: PaddingValues,
    vm: DashboardViewModel = hiltViewModel()
) {
    val metrics by vm.metrics.collectAsState()
    val invoices by vm.invoices.collectAsState()
    val parties by vm.parties.collectAsState()
    var scanning by remember { mutableStateOf(false) }
    // This uses the same swap-to-scanner pattern as LinkScreen, but the code goes to claimFromQr
    // on this view model.
    if (scanning) {
        QrScannerScreen(
            onCode = { raw ->
                scanning = false
                vm.claimFromQr(raw)
            },
            onClose = { scanning = false }
        )
        return
    }
    LazyColumn(
        Modifier.fillMaxSize().padding(padding).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Text(
                "Retail Software",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                color = RetailRed
            )
        }
        item {
            // Two cards share a row by splitting the screen width. On a 360dp screen each card is
            // 360/2 − 24 = 156dp, so the row needs 156 + 8 + 156 = 320dp. That fits inside 360 −
            // 32 = 328dp left after the 16dp side padding, but only if the outer padding parameter
            // adds no width of its own.
            val w = LocalConfiguration.current.screenWidthDp.dp
            val cardW = w / 2 - 24.dp
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                MetricCard("Sales this month", metrics.sales, Modifier.width(cardW))
                MetricCard("Purchases this month", metrics.purchases, Modifier.width(cardW))
            }
        }
        item {
            val w = LocalConfiguration.current.screenWidthDp.dp
            val cardW = w / 2 - 24.dp
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                MetricCard("Receivables", metrics.receivables, Modifier.width(cardW))
                MetricCard("Payables", metrics.payables, Modifier.width(cardW))
            }
        }
        item { Button(onClick = onSale, modifier = Modifier.fillMaxWidth()) { Text("+ Sale") } }
        item {
            Card(colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface)) {
                Column(Modifier.padding(12.dp)) {
                    Text("Scan once to link every register on this phone to your desktop company.", color = Color.Gray)
                    Button(onClick = { scanning = true }, modifier = Modifier.fillMaxWidth().padding(top = 8.dp)) {
                        Text("Scan setup QR")
                    }
                }
            }
        }
        // The header and rows appear only when the list is non-empty. The rows have no key, so
        // they are tracked by position.
        if (metrics.lowStock.isNotEmpty()) {
            item { Text("Low stock", fontWeight = FontWeight.SemiBold) }
            items(metrics.lowStock) { item ->
                Text("${item.name}: ${item.currentStock.toPlainString()}")
            }
        }
        item { Text("Recent invoices", fontWeight = FontWeight.SemiBold) }
        // Only the first 20 invoices, in the order the view model gives them, are shown. The ids
        // must be unique among them, because LazyColumn rejects duplicate keys.
        items(invoices.take(20), key = { it.id }) { invoice ->
            ElevatedButton(
                onClick = { onInvoice(invoice.id) },
                modifier = Modifier.fillMaxWidth(),
                contentPadding = PaddingValues(12.dp)
            ) {
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Column {
                        Text(invoice.number, fontWeight = FontWeight.Bold)
                        // The party is found by a linear search through the parties list. If no
                        // party matches, the line starts with an empty name before the separator.
                        // issuedAt is read as epoch milliseconds by Date.
                        Text("${parties.firstOrNull { it.id == invoice.partyId }?.name.orEmpty()} · ${dateFormat.format(Date(invoice.issuedAt))}", color = Color.Gray)
                    }
                    Text(Money.formatPkr(invoice.total), fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

/**
 * A single formatter is shared by every invoice row. Its day/month/year pattern is fixed, and its
 * locale is taken once, when the formatter is first created.
 */
private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

/**
 * The card width comes from the caller's modifier, and the amount is always formatted with
 * Money.formatPkr.
 */
@Composable
private fun MetricCard(title: String, value: BigDecimal, modifier: Modifier = Modifier) {
    Card(modifier, colors = CardDefaults.cardColors(containerColor = Color.White)) {
        Column(Modifier.padding(12.dp)) {
            Text(title, color = Color.Gray)
            Text(Money.formatPkr(value), fontWeight = FontWeight.Bold, color = RetailRed)
        }
    }
}
