/*
 * Renders one invoice, its party and the business profile onto a PdfDocument, writes it to the app
 * cache and returns a content Uri for sharing. The header blocks use fixed coordinates, while the
 * item table and everything after it move down a shared tableY cursor. A local room() function
 * captures the document, the current page and its canvas, and swaps in a fresh page when the next
 * block would pass 790pt.
 */
package com.beldazo.app.pdf

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import androidx.core.content.FileProvider
import com.beldazo.app.data.local.dao.InvoiceWithLines
import com.beldazo.app.data.local.entity.BusinessProfileEntity
import com.beldazo.app.data.local.entity.PartyEntity
import com.beldazo.app.data.money.Money
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * A4 invoice PDF via android.graphics.pdf.PdfDocument:
 * brand red header, business block, bill-to + invoice meta,
 * items table, totals box, bank-transfer block, authorized signatory.
 */
object InvoicePdf {

    private val RED = Color.parseColor("#E51C23")
    /**
     * Date(issuedAt) below treats the value as epoch milliseconds, formatted in the device's
     * default time zone and locale.
     */
    private val dateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

    /** Writes the PDF to cache and returns a FileProvider share Uri. */
    fun write(
        context: Context,
        invoice: InvoiceWithLines,
        party: PartyEntity,
        profile: BusinessProfileEntity,
    ): Uri {
        val doc = PdfDocument()
        val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create() // A4 @72dpi
        var page = doc.startPage(pageInfo)
        var c = page.canvas

        val title = Paint().apply {
            color = RED; textSize = 22f; typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD); isAntiAlias = true
        }
        val body = Paint().apply { color = Color.DKGRAY; textSize = 10f; isAntiAlias = true }
        // Paint(body) copies body's 10pt size and anti-aliasing, so only the typeface and colour
        // change here.
        val bold = Paint(body).apply { typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD); color = Color.BLACK }
        val redFill = Paint().apply { color = RED }
        val white = Paint().apply { color = Color.WHITE; textSize = 9f; typeface = Typeface.DEFAULT_BOLD; isAntiAlias = true }

        var y = 40f
        c.drawText("INVOICE", 250f, y, title)
        y = 70f
        c.drawText(profile.name, 40f, y, bold); y += 14
        // Blank entries are dropped before drawing, so each later line moves up 13pt instead of
        // leaving a gap.
        listOf(profile.address, "Phone: ${profile.phone}", "NTN: ${profile.ntn}  STRN: ${profile.strn}")
            .filter { it.isNotBlank() }.forEach { c.drawText(it, 40f, y, body); y += 13 }

        y += 8
        c.drawText("Bill To", 40f, y, bold); y += 14
        c.drawText(party.name, 40f, y, body); y += 13
        if (party.address.isNotBlank()) { c.drawText(party.address, 40f, y, body); y += 13 }
        // The phone line does not advance y, since nothing after it is placed by y.
        c.drawText(party.phone, 40f, y, body)

        // Invoice meta top-right
        val inv = invoice.invoice
        // The meta column starts at the same 70pt baseline as the business name, so it sits beside
        // that block at x=360.
        var metaY = 70f
        c.drawText("Invoice No.  ${inv.number}", 360f, metaY, bold); metaY += 14
        c.drawText("Date  ${dateFormat.format(Date(inv.issuedAt))}", 360f, metaY, body); metaY += 14
        c.drawText("Payment  ${inv.paymentMode}", 360f, metaY, body)

        // Items table header
        var tableY = 200f
        // The red band covers 200 to 218, and the header labels sit on a 213 baseline inside it.
        c.drawRect(40f, tableY, 555f, tableY + 18f, redFill)
        c.drawText("#", 46f, tableY + 13f, white)
        c.drawText("ITEM", 70f, tableY + 13f, white)
        c.drawText("QTY", 280f, tableY + 13f, white)
        c.drawText("RATE", 330f, tableY + 13f, white)
        c.drawText("TAX", 400f, tableY + 13f, white)
        c.drawText("AMOUNT", 470f, tableY + 13f, white)
        tableY += 28f
        // Content that would reach past 790 (the signatory line sits at 800) goes on a new page.
        fun room(height: Float) {
            if (tableY + height <= 790f) return
            // Finishing the page before starting the next one is required, and reassigning c sends
            // every later draw to the new page.
            doc.finishPage(page); page = doc.startPage(pageInfo); c = page.canvas; tableY = 40f
        }

        // Lines go 16pt apart; 10 lines put baselines at 228 through 372.
        invoice.lines.forEachIndexed { i, l ->
            room(0f)
            c.drawText("${i + 1}", 46f, tableY, body)
            // The item name is cut to 28 characters.
            c.drawText(l.nameSnapshot.take(28), 70f, tableY, body)
            c.drawText("${l.qty.toPlainString()} ${l.unit}", 280f, tableY, body)
            c.drawText(l.rate.toPlainString(), 330f, tableY, body)
            c.drawText(l.taxAmount.toPlainString(), 400f, tableY, body)
            c.drawText(l.lineTotal.toPlainString(), 470f, tableY, bold)
            tableY += 16f
        }

        // The totals and bank block reach 148pt below this point.
        room(148f)
        // For example, with tableY at 700 the room check sees 848 > 790, so the totals start on a
        // new page at 60.
        tableY += 20
        c.drawText("Subtotal  ${Money.formatPkr(inv.subtotal)}", 360f, tableY, body); tableY += 14
        c.drawText("Discount  ${Money.formatPkr(inv.discount)}", 360f, tableY, body); tableY += 14
        c.drawText("Sales Tax  ${Money.formatPkr(inv.tax)}", 360f, tableY, body); tableY += 18
        val totalPaint = Paint().apply { color = Color.WHITE; textSize = 12f; typeface = Typeface.DEFAULT_BOLD }
        // The box runs from 14pt above to 8pt below the TOTAL baseline, so the 12pt white text
        // sits inside it.
        c.drawRect(350f, tableY - 14f, 555f, tableY + 8f, redFill)
        c.drawText("TOTAL  ${Money.formatPkr(inv.total)}", 360f, tableY, totalPaint); tableY += 28
        c.drawText("Balance Due  ${Money.formatPkr(inv.balanceDue)}", 360f, tableY, bold)

        tableY += 40
        c.drawText("Pay to: ${profile.bankName}  ${profile.accountTitle}", 40f, tableY, body); tableY += 14
        c.drawText("${profile.accountNumber}  ${profile.iban}", 40f, tableY, body)
        // Fixed near the bottom of the last page, whatever height the table reaches.
        c.drawText("AUTHORIZED SIGNATORY", 400f, 800f, body)

        // The last page must be finished before writeTo, and the document closed only after writing.
        doc.finishPage(page)

        val dir = File(context.cacheDir, "invoices").apply { mkdirs() }
        // The file is named after the invoice number, so writing the same invoice again replaces
        // the earlier file.
        val file = File(dir, "${inv.number}.pdf")
        // use closes the output stream after writeTo, even if writing throws.
        file.outputStream().use { doc.writeTo(it) }
        doc.close()

        // getUriForFile throws IllegalArgumentException unless a provider with this authority is
        // declared and its configured paths cover cache/invoices.
        return FileProvider.getUriForFile(context, "${context.packageName}.files", file)
    }
}
