/*
 * Compose screens for parties, items and the ledger, all reading StateFlows from CatalogViewModel.
 * The parties and items screens hold an editing entity; while it is non-null they draw a form in
 * place of the list. Save hands a copy of the entity to the view model and clears editing, which
 * brings the list back. The private helpers give every list and form the same header, error line,
 * card rows, text fields, enum chips and Cancel/Save buttons.
 */
package com.beldazo.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.beldazo.app.data.local.entity.ItemEntity
import com.beldazo.app.data.local.entity.ItemKind
import com.beldazo.app.data.local.entity.PartyEntity
import com.beldazo.app.data.local.entity.PartyKind
import com.beldazo.app.data.money.Money
import com.beldazo.app.ui.theme.RetailRed
import com.beldazo.app.ui.vm.CatalogViewModel
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@Composable
fun PartiesScreen(padding: PaddingValues, vm: CatalogViewModel = hiltViewModel()) {
    val parties by vm.parties.collectAsState()
    val error by vm.error.collectAsState()
    // A party with id 0 is a new one; any other is the one tapped.
    var editing by remember { mutableStateOf<PartyEntity?>(null) }
    editing?.let { p ->
        PartyForm(p, padding, onSave = { vm.saveParty(it); editing = null }, onCancel = { editing = null })
        // Returning here keeps the list from being drawn under the form; setting editing back to
        // null on save or cancel brings the list back on the next recomposition.
        return
    }
    // Add opens the form on a party built from PartyEntity's defaults: id 0, kind CUSTOMER and
    // empty fields.
    CatalogList(padding, "Parties", "Add party", error, { editing = PartyEntity(name = "") }) {
        // Rows are keyed by party id, and LazyColumn rejects duplicate keys, so the list must not
        // hold two parties with the same id.
        items(parties, key = { it.id }) { p ->
            CatalogRow(p.name, "${p.kind.name.lowercase()} · ${p.phone}", "Balance ${Money.formatPkr(p.balance)}") { editing = p }
        }
    }
}

/**
 * Field states are seeded from p only when the form enters composition; the screens leave the form
 * before opening another entity, so each opening starts from that entity's values.
 */
@Composable
private fun PartyForm(p: PartyEntity, padding: PaddingValues, onSave: (PartyEntity) -> Unit, onCancel: () -> Unit) {
    var name by remember { mutableStateOf(p.name) }
    var kind by remember { mutableStateOf(p.kind) }
    var phone by remember { mutableStateOf(p.phone) }
    var address by remember { mutableStateOf(p.address) }
    var city by remember { mutableStateOf(p.city) }
    FormColumn(padding, if (p.id == 0L) "New party" else "Edit party") {
        Field("Name", name) { name = it }
        KindChips(PartyKind.entries, kind) { kind = it }
        Field("Phone", phone) { phone = it }
        Field("Address", address) { address = it }
        Field("City", city) { city = it }
        // Save stays disabled while the name is blank. Only the name is trimmed, and copy keeps
        // p's id, balance and updatedAt, so saving from this form never changes a balance.
        FormButtons(name.isNotBlank(), onCancel) {
            onSave(p.copy(name = name.trim(), kind = kind, phone = phone, address = address, city = city))
        }
    }
}

@Composable
fun ItemsScreen(padding: PaddingValues, vm: CatalogViewModel = hiltViewModel()) {
    val items by vm.items.collectAsState()
    val error by vm.error.collectAsState()
    var editing by remember { mutableStateOf<ItemEntity?>(null) }
    editing?.let { i ->
        ItemForm(i, padding, onSave = { vm.saveItem(it); editing = null }, onCancel = { editing = null })
        return
    }
    CatalogList(padding, "Items", "Add item", error, { editing = ItemEntity(name = "") }) {
        items(items, key = { it.id }) { i ->
            val stock = if (i.kind == ItemKind.PRODUCT) "Stock ${i.currentStock.toPlainString()} ${i.unit}" else "Service"
            CatalogRow(i.name, stock, "Price ${Money.formatPkr(i.salePrice)}") { editing = i }
        }
    }
}

/**
 * Numeric fields are edited as plain strings taken from the entity's BigDecimals and are turned
 * back into numbers with Money.of only when Save is tapped.
 */
@Composable
private fun ItemForm(i: ItemEntity, padding: PaddingValues, onSave: (ItemEntity) -> Unit, onCancel: () -> Unit) {
    var name by remember { mutableStateOf(i.name) }
    var kind by remember { mutableStateOf(i.kind) }
    var sku by remember { mutableStateOf(i.sku) }
    var barcode by remember { mutableStateOf(i.barcode) }
    var unit by remember { mutableStateOf(i.unit) }
    var salePrice by remember { mutableStateOf(i.salePrice.toPlainString()) }
    var purchasePrice by remember { mutableStateOf(i.purchasePrice.toPlainString()) }
    var taxRate by remember { mutableStateOf(i.taxRatePct.toPlainString()) }
    var stock by remember { mutableStateOf(i.currentStock.toPlainString()) }
    var minStock by remember { mutableStateOf(i.minStock.toPlainString()) }
    FormColumn(padding, if (i.id == 0L) "New item" else "Edit item") {
        Field("Name", name) { name = it }
        KindChips(ItemKind.entries, kind) { kind = it }
        Field("SKU", sku) { sku = it }
        Field("Barcode", barcode) { barcode = it }
        Field("Unit", unit) { unit = it }
        Field("Sale price", salePrice) { salePrice = it }
        Field("Purchase price", purchasePrice) { purchasePrice = it }
        Field("Tax rate %", taxRate) { taxRate = it }
        Field("Stock", stock) { stock = it }
        Field("Min stock", minStock) { minStock = it }
        FormButtons(name.isNotBlank(), onCancel) {
            // A new item opens with the stock it is entered with.
            val current = Money.of(stock)
            // currentStock always takes the Stock field, while openingStock is set only for a new
            // item. For example, an item first saved with 10 and later edited to 7 keeps
            // openingStock 10 and currentStock 7. hsn and updatedAt are not on the form and carry
            // over from i.
            onSave(i.copy(
                name = name.trim(), kind = kind, sku = sku.trim(), barcode = barcode.trim(), unit = unit,
                salePrice = Money.of(salePrice), purchasePrice = Money.of(purchasePrice),
                taxRatePct = Money.of(taxRate), currentStock = current, minStock = Money.of(minStock),
                openingStock = if (i.id == 0L) current else i.openingStock,
            ))
        }
    }
}

@Composable
fun ReportsScreen(padding: PaddingValues, vm: CatalogViewModel = hiltViewModel()) {
    val ledger by vm.ledger.collectAsState()
    val error by vm.error.collectAsState()
    // The formatter is remembered so it is not rebuilt on each recomposition; it uses a
    // day/month/year, 24-hour pattern in the device locale.
    val time = remember { SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault()) }
    LazyColumn(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item { Text("Ledger", style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold) }
        error?.let { item { Text(it, color = RetailRed) } }
        // The empty message is its own list item, so it sits under the title and any error.
        if (ledger.isEmpty()) item { Text("No transactions yet.", color = Color.Gray) }
        // The DAO gives the rows newest first.
        items(ledger, key = { it.id }) { row ->
            val change = if (row.qtyDelta.signum() != 0) "qty ${row.qtyDelta.toPlainString()}" else Money.formatPkr(row.amount)
            // Underscores in the kind name become spaces, so PAYMENT_IN reads "PAYMENT IN". The
            // null click handler leaves ledger rows untappable.
            CatalogRow(row.kind.name.replace('_', ' '), "${row.note} · ${time.format(Date(row.occurredAt))}", change, null)
        }
    }
}

/**
 * The first item is a header with the title and the add button, then the error line if any, then
 * the caller's rows in the same LazyColumn.
 */
@Composable
private fun CatalogList(
    padding: PaddingValues, title: String, addLabel: String, error: String?, onAdd: () -> Unit,
    rows: LazyListScope.() -> Unit,
) {
    LazyColumn(Modifier.fillMaxSize().padding(padding).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
                Button(onClick = onAdd) { Text(addLabel) }
            }
        }
        error?.let { item { Text(it, color = RetailRed) } }
        rows()
    }
}

@Composable
private fun CatalogRow(title: String, detail: String, figure: String, onClick: (() -> Unit)?) {
    // clickable is added only when a handler is given, so rows without one take no taps.
    val tap = if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier
    Card(Modifier.fillMaxWidth().then(tap)) {
        Row(Modifier.fillMaxWidth().padding(12.dp), horizontalArrangement = Arrangement.SpaceBetween) {
            // The weighted column takes the width left over, which keeps the figure at the right
            // edge however long the title is.
            Column(Modifier.weight(1f)) {
                Text(title, fontWeight = FontWeight.SemiBold)
                Text(detail, color = Color.Gray)
            }
            Text(figure, fontWeight = FontWeight.SemiBold)
        }
    }
}

@Composable
private fun FormColumn(padding: PaddingValues, title: String, content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(padding).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        content()
    }
}

/**
 * Works for any enum. Chips follow the order of the list passed in and are labelled with the
 * lowercased name, so SUPPLIER shows as "supplier".
 */
@Composable
private fun <T : Enum<T>> KindChips(kinds: List<T>, selected: T, onSelect: (T) -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        kinds.forEach { k -> FilterChip(selected == k, { onSelect(k) }, label = { Text(k.name.lowercase()) }) }
    }
}

@Composable
private fun Field(label: String, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
}

@Composable
private fun FormButtons(canSave: Boolean, onCancel: () -> Unit, onSave: () -> Unit) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedButton(onClick = onCancel) { Text("Cancel") }
        // The Save button is enabled only while canSave holds; Cancel is always enabled.
        Button(onClick = onSave, enabled = canSave) { Text("Save") }
    }
}
