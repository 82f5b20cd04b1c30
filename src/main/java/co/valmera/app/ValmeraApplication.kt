package co.valmera.app

import android.app.Application

/**
 * The manifest's application: owns what the screens share.
 */
class ValmeraApplication : Application()
