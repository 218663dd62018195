package com.beldazo.app

import dagger.hilt.android.HiltAndroidApp

/** Application entry point; the Hilt root. */
@HiltAndroidApp
class RetailApp : Hilt_RetailApp()
