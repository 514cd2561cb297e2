// Stand-in for androidx.lifecycle's events.
package androidx.lifecycle

enum class n_2 { ON_PAUSE, ON_STOP }
