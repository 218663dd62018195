/*
 * Starts the app, turns on edge-to-edge drawing and hosts the Compose UI. BeldaZoApp watches the
 * session's ready flow and shows either the link screen or the tabbed navigation. RetailNav builds
 * one NavHost with five tab routes plus the scanner, transaction form and invoice detail routes,
 * and shows the bottom bar only while a tab route is current. Tab clicks go through the tab
 * helper, so each tab keeps its own back stack, while the other routes are pushed and popped
 * directly.
 */
package com.beldazo.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Assessment
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.People
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.beldazo.app.ui.scan.QrScannerScreen
import com.beldazo.app.ui.screens.CreateSaleScreen
import com.beldazo.app.ui.screens.DashboardScreen
import com.beldazo.app.ui.screens.InvoiceDetailScreen
import com.beldazo.app.ui.screens.ItemsScreen
import com.beldazo.app.ui.screens.LinkScreen
import com.beldazo.app.ui.screens.PartiesScreen
import com.beldazo.app.ui.screens.ReportsScreen
import com.beldazo.app.ui.screens.SettingsScreen
import com.beldazo.app.ui.theme.RetailTheme
import com.beldazo.app.ui.vm.LinkViewModel
import com.beldazo.app.ui.vm.SessionViewModel
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Edge-to-edge is set before setContent, so content draws under the system bars. Each
        // screen gets the Scaffold padding as pad to keep clear of them and of the bottom bar.
        enableEdgeToEdge()
        setContent {
            BeldaZoApp()
        }
    }
}

/** The link screen until the session is ready (linked, or "Continue without linking"), then the tabs. */
@Composable
fun BeldaZoApp() {
    // When ready changes, the whole tree swaps between LinkScreen and RetailNav. Because RetailNav
    // leaves composition when ready is false, its remembered nav controller starts fresh at "home"
    // each time ready becomes true again.
    RetailTheme {
        val session: SessionViewModel = hiltViewModel()
        val ready by session.ready.collectAsState()
        if (ready) RetailNav() else LinkScreen()
    }
}

@Composable
private fun RetailNav() {
    // The bar reads the route pattern of the current entry, not the filled-in path. An open
    // invoice reports "invoice/{id}", which is not in tabs, so the bar is hidden; before the first
    // entry exists the route is "" and the bar is also hidden.
    val nav = rememberNavController()
    val backStack by nav.currentBackStackEntryAsState()
    val route = backStack?.destination?.route ?: ""
    val tabs = listOf("home", "parties", "items", "reports", "more")
    val showBar = route in tabs

    Scaffold(
        modifier = Modifier.fillMaxSize(),
        bottomBar = {
            if (showBar) NavigationBar {
                // Each item is selected only when the current route equals its tab name. Clicking
                // it goes through tab(), not a plain navigate, so returning to a tab restores its
                // saved state.
                NavigationBarItem(route == "home", { nav.tab("home") }, { Icon(Icons.Default.Home, null) }, label = { Text("Home") })
                NavigationBarItem(route == "parties", { nav.tab("parties") }, { Icon(Icons.Default.People, null) }, label = { Text("Parties") })
                NavigationBarItem(route == "items", { nav.tab("items") }, { Icon(Icons.Default.Inventory2, null) }, label = { Text("Items") })
                NavigationBarItem(route == "reports", { nav.tab("reports") }, { Icon(Icons.Default.Assessment, null) }, label = { Text("Reports") })
                NavigationBarItem(route == "more", { nav.tab("more") }, { Icon(Icons.Default.Settings, null) }, label = { Text("More") })
            }
        }
    ) { pad ->
        NavHost(nav, startDestination = "home") {
            // The first callback opens a new sale form and the second opens an invoice's detail by
            // its id.
            composable("home") { DashboardScreen({ nav.navigate("txn/SALE") }, { id -> nav.navigate("invoice/$id") }, pad) }
            composable("parties") { PartiesScreen(pad) }
            composable("items") { ItemsScreen(pad) }
            composable("reports") { ReportsScreen(pad) }
            // Settings gets the padding and four callbacks, in order: new sale, new purchase, new
            // estimate and the QR scanner.
            composable("more") { SettingsScreen(pad, { nav.navigate("txn/SALE") }, { nav.navigate("txn/PURCHASE") }, { nav.navigate("txn/ESTIMATE") }, { nav.navigate("scan") }) }
            composable("scan") {
                // Held by the activity, so popping the scan route does not cancel the claim.
                val link: LinkViewModel = hiltViewModel(LocalContext.current as ComponentActivity)
                // A scanned value is handed to claim before the scanner is popped. Cancelling only
                // pops.
                QrScannerScreen({ link.claim(it); nav.popBackStack() }, { nav.popBackStack() })
            }
            // The kind string is taken from the path and passed on as it is, so "txn/PURCHASE"
            // yields "PURCHASE". If the argument is absent it falls back to "SALE". After a save,
            // the form is popped before the invoice opens, so Back from the invoice skips the
            // finished form.
            composable("txn/{kind}", arguments = listOf(navArgument("kind") { type = NavType.StringType })) { e ->
                CreateSaleScreen({ nav.popBackStack() }, { id -> nav.popBackStack(); nav.navigate("invoice/$id") }, e.arguments?.getString("kind") ?: "SALE")
            }
            // The id is parsed as a Long, so a non-numeric path segment does not match this route.
            // If the argument is absent, 0 is passed.
            composable("invoice/{id}", arguments = listOf(navArgument("id") { type = NavType.LongType })) { e ->
                InvoiceDetailScreen(e.arguments?.getLong("id") ?: 0L, { nav.popBackStack() })
            }
        }
    }
}

// Switches to a bottom tab, saving and restoring each tab's back stack state.
private fun NavHostController.tab(route: String) = navigate(route) { popUpTo(graph.findStartDestination().id) { saveState = true }; launchSingleTop = true; restoreState = true }
