/*
 * Two screens that build a sale, purchase or estimate and then share a saved invoice as a PDF. In
 * the composer, the party and item pickers call selectParty and addItem on CreateSaleViewModel,
 * and each SaleLine row sends its edits through updateLine. The view model holds the lines, the
 * totals, the paid text and any error, and the screen only displays them. Save calls vm.save, and
 * once vm.savedId turns non-null the screen hands that id to onSaved. The detail screen asks
 * InvoiceDetailViewModel for a PDF uri and passes it to a share chooser.
 */
package com.beldazo.app.ui.screens

import android.content.Intent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.beldazo.app.data.money.Money
import com.beldazo.app.ui.theme.RetailRed
import com.beldazo.app.ui.vm.CreateSaleViewModel
import com.beldazo.app.ui.vm.EditableLine
import com.beldazo.app.ui.vm.InvoiceDetailViewModel
import kotlinx.coroutines.launch

// --- Sale composer --------------------------------------------------------

@Composable
fun CreateSaleScreen(
    onBack: () -> Unit,
    onSaved: (invoiceId: Long) -> Unit,
    kind: String = "SALE",
    vm: CreateSaleViewModel = hiltViewModel(),
) {
    // Both lists are collected flows, so each new emission recomposes the dropdown menus with the
    // current parties and catalog.
    val parties by vm.parties.collectAsState()
    val catalog by vm.items.collectAsState()
    var showParties by remember { mutableStateOf(false) }
    var showItems by remember { mutableStateOf(false) }
    // savedId is read during composition so that the effect below is keyed on its current value.
    val saved = vm.savedId.value
    // The kind is copied into the view model only after composition and again whenever the caller
    // passes a different kind, so the first frame runs before the view model has it.
    LaunchedEffect(kind) { vm.kind.value = kind }
    // When savedId is null nothing happens. A given non-null id triggers onSaved once while this
    // effect stays keyed on it.
    LaunchedEffect(saved) { if (saved != null) onSaved(saved) }
    // Every kind other than PURCHASE or ESTIMATE, including the default SALE, gets the sale title.
    val composerTitle = when (kind) {
        "PURCHASE" -> "Create purchase"
        "ESTIMATE" -> "Create estimate"
        else -> "Create sale"
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(composerTitle) },
                navigationIcon = { BackNavigationIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = RetailRed,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White),
            )
        },
    ) { pad ->
        Column(
            modifier = Modifier.padding(pad).fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Party picker
            OutlinedButton(onClick = { showParties = true }, modifier = Modifier.fillMaxWidth()) {
                Text(vm.party.value?.name ?: "Select party")
            }
            // The menu opens when showParties is set, and choosing a party or dismissing it closes
            // the menu again.
            DropdownMenu(expanded = showParties, onDismissRequest = { showParties = false }) {
                parties.forEach { p ->
                    DropdownMenuItem(
                        text = { Text("${p.name} (${p.kind})") },
                        onClick = { vm.selectParty(p); showParties = false },
                    )
                }
            }

            // Item picker
            OutlinedButton(onClick = { showItems = true }, modifier = Modifier.fillMaxWidth()) {
                Text("Add item")
            }
            DropdownMenu(expanded = showItems, onDismissRequest = { showItems = false }) {
                // Each entry shows the name, current stock and sale price. Picking one calls
                // addItem and closes the menu.
                catalog.forEach { item ->
                    DropdownMenuItem(
                        text = { Text("${item.name} — stock ${item.currentStock} — ${Money.formatPkr(item.salePrice)}") },
                        onClick = { vm.addItem(item); showItems = false },
                    )
                }
            }

            // weight(1f) gives the list only the height left over, so the totals, paid field and
            // Save button stay on screen below it.
            LazyColumn(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Rows are addressed by position, so removing a line shifts the index of every
                // later row. SaleLine keys its text state on the item id so that typed text moves
                // with its item.
                itemsIndexed(vm.lines) { i, line ->
                    SaleLine(line, i, vm)
                }
            }

            // Subtotal, tax and total come straight from the view model, and the screen does no
            // arithmetic itself.
            Text("Subtotal ${Money.formatPkr(vm.subtotal)}")
            Text("Sales tax ${Money.formatPkr(vm.tax)}")
            Text("TOTAL ${Money.formatPkr(vm.total)}", color = RetailRed, fontWeight = FontWeight.Bold)
            // The paid amount is stored exactly as typed, and this screen does not check it.
            OutlinedTextField(
                value = vm.paidText.value,
                onValueChange = { vm.paidText.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Paid amount (PKR) — empty = fully paid") },
            )
            // Any message the view model sets appears just above Save.
            vm.error.value?.let { Text(it, color = RetailRed) }

            // Save stays disabled while the list is empty, so this button never calls save with no
            // lines.
            Button(
                onClick = { vm.save() },
                modifier = Modifier.fillMaxWidth(),
                enabled = vm.lines.isNotEmpty(),
            ) {
                Text("Save")
            }
        }
    }
}

@Composable
private fun TinyField(label: String, value: String, onChange: (String) -> Unit) {
    // With fillMaxWidth(0.32f), three fields use 96% of the width, which leaves room for the two
    // 4dp gaps.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = Modifier.fillMaxWidth(0.32f),
        label = { Text(label) },
    )
}

/** One editable row of the form: qty, rate and discount feed vm.updateLine; Remove drops it. */
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun SaleLine(line: EditableLine, index: Int, vm: CreateSaleViewModel) {
    // The fields keep what is typed; the view model keeps the parsed, clamped figures. A qty that
    // the view model changes itself (the same item added again) replaces the typed text.
    var qty by remember(line.item.id) { mutableStateOf(line.qty.toPlainString()) }
    // typedQty is the qty the view model stored after the user's last edit. When line.qty later
    // differs from it, the change came from the view model, and the field text is replaced. For
    // example, the user types 2 and the view model stores 2. Adding the same item again raises it
    // to 3, and since 3 differs from 2 the field shows "3".
    var typedQty by remember(line.item.id) { mutableStateOf(line.qty) }
    LaunchedEffect(line.qty) { if (line.qty != typedQty) qty = line.qty.toPlainString() }
    var rate by remember(line.item.id) { mutableStateOf(line.rate.toPlainString()) }
    var disc by remember(line.item.id) { mutableStateOf(line.discount.toPlainString()) }
    Card(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(8.dp)) {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(line.item.name, fontWeight = FontWeight.SemiBold)
                // The index is captured at composition, so Remove always drops the row at this
                // position in vm.lines.
                TextButton(onClick = { vm.removeLine(index) }) { Text("Remove") }
            }
            // A FlowRow measures each field against the whole width, so each takes its 32% of it.
            FlowRow(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // After updating, the stored qty is read back into typedQty. This stops the view
                // model's own clamping from counting as an outside change that would overwrite
                // what the user typed.
                TinyField("Qty", qty) { qty = it; vm.updateLine(index, Money.of(it), line.rate, line.discount); typedQty = vm.lines[index].qty }
                // Rate and discount each pass the line's current other figures, so every field
                // changes only its own value.
                TinyField("Rate", rate) { rate = it; vm.updateLine(index, line.qty, Money.of(it), line.discount) }
                TinyField("Discount", disc) { disc = it; vm.updateLine(index, line.qty, line.rate, Money.of(it)) }
            }
            // The line total is taken from the view model's line and not worked out here.
            Text("Line total ${Money.formatPkr(line.total)}")
        }
    }
}

@Composable
fun BackNavigationIcon(onBack: () -> Unit) {
    // Both screens use this back button in their top bars.
    IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
}

// --- Invoice detail -------------------------------------------------------

@Composable
fun InvoiceDetailScreen(
    invoiceId: Long,
    onBack: () -> Unit,
    vm: InvoiceDetailViewModel = hiltViewModel(),
) {
    val context = LocalContext.current
    val profile by vm.profile.collectAsState()
    // The scope is cancelled when the screen leaves composition, and any export still running is
    // cancelled with it.
    val scope = rememberCoroutineScope()
    var error by remember { mutableStateOf<String?>(null) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Invoice") },
                navigationIcon = { BackNavigationIcon(onBack) },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = RetailRed,
                    navigationIconContentColor = Color.White,
                    titleContentColor = Color.White),
            )
        },
    ) { pad ->
        Column(modifier = Modifier.padding(pad).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The error is cleared at the start of each attempt, so a message only shows for the
            // latest try.
            error?.let { Text(it, color = RetailRed) }
            Button(
                modifier = Modifier.fillMaxWidth(),
                onClick = {
                    scope.launch {
                        error = null
                        // A null uri means no PDF was produced. The user sees the message and no
                        // share sheet opens.
                        val uri = vm.exportInvoicePdf(invoiceId)
                        if (uri == null) {
                            error = "Could not generate invoice PDF."
                            return@launch
                        }
                        // The PDF goes in EXTRA_STREAM, and the read grant lets the receiving app
                        // open that uri.
                        val intent = Intent(Intent.ACTION_SEND).apply {
                            type = "application/pdf"
                            putExtra(Intent.EXTRA_STREAM, uri)
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        }
                        // createChooser shows the app picker on every share instead of going to
                        // one default app.
                        context.startActivity(Intent.createChooser(intent, "Share invoice"))
                    }
                },
            ) { Text("Share invoice (A4 PDF)") }

            Text(
                "Opens a share sheet with a structured invoice PDF (item table, tax, total, NTN/STRN).",
            )
        }
    }
}
