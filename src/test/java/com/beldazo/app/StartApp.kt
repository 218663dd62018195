package com.beldazo.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.beldazo.stubs.PortalStandIn
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.GraphicsMode

/**
 * Starts the app for a person to see (not part of the test suite): MainActivity under
 * Robolectric, with the portal stand-in on this machine and LinkApi pointed at it. With
 * -Dstart.code=DEMO-2024 it links with that code first. Prints the texts on screen and writes
 * app/target/start-screen.png.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    private val app = mainActivityRule()

    @get:Rule val rules = chain(app)

    @Test
    fun start() {
        PortalStandIn("Demo Traders", "0300 1234567", "trial", "DEMO-2024").pointAppHere().use { portal ->
            println("Portal stand-in at ${portal.baseUrl}; the desktop's pairing code is DEMO-2024")
            app.waitForText("Link desktop")
            System.getProperty("start.code")?.let { code ->
                app.type("Paste qr_payload", code)
                app.tap("Link desktop")
                app.waitForText("+ Sale")
            }
            app.waitForIdle()
            println("---- on screen ----")
            app.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().forEach { printTexts(it) }
            val view = app.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            val png = File("target/start-screen.png").absoluteFile
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("---- screenshot: $png ----")
        }
    }

    private fun printTexts(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { println(it.text) }
        node.config.getOrNull(SemanticsProperties.EditableText)?.let { println("[field] $it") }
        node.children.forEach { printTexts(it) }
    }
}
