package com.beldazo.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * STAND-IN for the host's PDF renderer, which Robolectric lacks (PdfDocument's native side).
 * Each page's canvas draws into a bitmap; writeTo writes one PDF page per bitmap through PDFBox,
 * so the file shows what the app drew (real drawing needs Robolectric's NATIVE graphics mode).
 * Listed as a shadow in robolectric.properties.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private val pages = mutableListOf<Bitmap>()
    private var current: Bitmap? = null
    private var closed = false

    @Implementation
    protected fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        check(!closed) { "document is closed!" }
        check(current == null) { "current page not finished!" }
        val bitmap = Bitmap.createBitmap(info.pageWidth * SCALE, info.pageHeight * SCALE, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        val canvas = Canvas(bitmap).apply { scale(SCALE.toFloat(), SCALE.toFloat()) }
        current = bitmap
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, canvas),
            ClassParameter.from(PdfDocument.PageInfo::class.java, info),
        )
    }

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        pages += checkNotNull(current) { "no page started" }
        current = null
    }

    @Implementation
    protected fun writeTo(out: OutputStream) {
        check(!closed) { "document is closed!" }
        PDDocument().use { doc ->
            for (bitmap in pages) {
                val w = bitmap.width / SCALE.toFloat()
                val h = bitmap.height / SCALE.toFloat()
                val page = PDPage(PDRectangle(w, h))
                doc.addPage(page)
                val pixels = IntArray(bitmap.width * bitmap.height)
                bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
                val image = BufferedImage(bitmap.width, bitmap.height, BufferedImage.TYPE_INT_RGB)
                image.setRGB(0, 0, bitmap.width, bitmap.height, pixels, 0, bitmap.width)
                PDPageContentStream(doc, page).use {
                    it.drawImage(LosslessFactory.createFromImage(doc, image), 0f, 0f, w, h)
                }
            }
            doc.save(out)
        }
    }

    @Implementation
    protected fun close() {
        closed = true
    }

    private companion object {
        /** Pixels per PDF point, so the page's text stays readable. */
        const val SCALE = 2
    }
}
