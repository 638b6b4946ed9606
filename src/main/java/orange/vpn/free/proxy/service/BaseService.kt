package orange.vpn.free.proxy.service

import android.app.Service

/** The app's started (not bound) services. */
abstract class BaseService : Service()
