// Stand-in for Firebase Performance Monitoring's URL-connection wrapper (com.google.firebase.perf.network; the Perf
// gradle plugin rewrites openConnection() calls into it). Nothing is measured here: it hands back the connection.
package com.google.firebase.perf.network

object FirebasePerfUrlConnection {
    @JvmStatic
    fun instrument(connection: Any): Any = connection
}
