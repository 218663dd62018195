package com.beldazo.app

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

/** Application entry point; the Hilt root. */
@HiltAndroidApp
class RetailApp : Application()
