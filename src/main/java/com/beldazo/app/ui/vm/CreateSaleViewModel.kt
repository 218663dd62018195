/*
 * Holds the editable state of a sale, estimate or purchase form and saves it through
 * BillingRepository. Rows are added, edited and removed by the methods below, and the totals are
 * folded from those rows on every read. save reads the party, rows, kind and payment fields as
 * they are at that moment, then sets either savedId or error.
 */
package com.beldazo.app.ui.vm

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.beldazo.app.data.local.entity.ItemEntity
import com.beldazo.app.data.local.entity.PartyEntity
import com.beldazo.app.data.money.Money
import com.beldazo.app.data.repo.BillingRepository
import com.beldazo.app.data.repo.SaleLineInput

import java.math.BigDecimal

import javax.inject.Inject

import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class CreateSaleViewModel @Inject constructor(
    private val billing: BillingRepository,
) : ViewModel() {

    /**
     * WhileSubscribed(5000) keeps the repository flow running for five seconds after the last
     * collector leaves, so a brief gap does not restart it; emptyList is shown until the first
     * emission.
     */
    val parties: StateFlow<List<PartyEntity>> = billing.observeParties()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())
    val items: StateFlow<List<ItemEntity>> = billing.observeItems()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    val party: MutableState<PartyEntity?> = mutableStateOf<PartyEntity?>(null)

    // Line rows being edited
    val lines: SnapshotStateList<EditableLine> = mutableStateListOf<EditableLine>()

    val paymentMode = mutableStateOf("Cash")
    val paidText = mutableStateOf("0")
    val notes = mutableStateOf("")
    val error = mutableStateOf<String?>(null)
    val savedId = mutableStateOf<Long?>(null)   // non-null once persisted
    val kind = mutableStateOf("SALE")            // SALE | ESTIMATE | PURCHASE

    fun selectParty(p: PartyEntity) { party.value = p }

    fun addItem(item: ItemEntity) {
        // Rows created here never repeat an item id: adding an item that is already present raises
        // that row's qty by one.
        val existing = lines.indexOfFirst { it.item.id == item.id }
        if (existing >= 0) {
            // The element is replaced with a copy, not changed in place, so the snapshot list sees
            // the change.
            val l = lines[existing]; lines[existing] = l.copy(qty = Money.add(l.qty, Money.of(1)))
        } else {
            // A new row starts with a qty of 1, the item's salePrice, a zero discount and the
            // item's tax rate.
            lines.add(EditableLine(item, Money.of(1), item.salePrice, Money.ZERO, item.taxRatePct))
        }
    }

    fun updateLine(index: Int, qty: BigDecimal, rate: BigDecimal, discount: BigDecimal) {
        val l = lines.getOrNull(index) ?: return
        // Values are clamped here, so a qty of -3 becomes 0.01 and a negative rate or discount
        // becomes zero.
        lines[index] = l.copy(
            qty = qty.max(Money.of("0.01")),
            rate = rate.max(Money.ZERO),
            discount = discount.max(Money.ZERO),
        )
    }

    fun removeLine(index: Int) { if (index in lines.indices) lines.removeAt(index) }

    // Live totals
    val subtotal: BigDecimal get() = lines.fold(Money.ZERO) { a, l -> Money.add(a, l.gross) }
    /**
     * These getters recompute from lines on each read, so they always reflect the current rows.
     */
    val discount: BigDecimal get() = lines.fold(Money.ZERO) { a, l -> Money.add(a, l.discount) }
    val tax: BigDecimal get() = lines.fold(Money.ZERO) { a, l -> Money.add(a, l.tax) }
    val total: BigDecimal get() = lines.fold(Money.ZERO) { a, l -> Money.add(a, l.total) }

    fun save() {
        viewModelScope.launch {
            error.value = null
            // Without a party, the error is set and nothing is saved.
            val p = party.value ?: run { error.value = "Select a party"; return@launch }
            val inputs = lines.map { SaleLineInput(it.item.id, it.qty, it.rate, it.discount, it.taxRatePct) }
            // Any exception thrown in this block, including one from Money.of(paidText.value),
            // ends up in error instead of crashing.
            runCatching {
                // Any kind other than PURCHASE or ESTIMATE is saved as a sale, and estimates
                // ignore the payment mode and paid amount.
                when (kind.value) {
                    "PURCHASE" -> billing.savePurchase(p.id, inputs, paymentMode.value, Money.of(paidText.value), notes.value)
                    "ESTIMATE" -> billing.saveEstimate(p.id, inputs, notes.value)
                    else -> billing.saveSale(p.id, inputs, paymentMode.value, Money.of(paidText.value), notes.value)
                }
            }.onSuccess { savedId.value = it }
             .onFailure { error.value = it.message }
        }
    }
}
