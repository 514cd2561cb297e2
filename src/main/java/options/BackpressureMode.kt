package options

/** NORMAL drops frames that come while one is analysed and for delayMillis after. */
enum class BackpressureMode { NORMAL, UNRESTRICTED }
