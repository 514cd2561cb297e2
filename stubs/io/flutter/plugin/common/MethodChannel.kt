// Stand-in for Flutter's engine's MethodChannel.
package io.flutter.plugin.common

class MethodChannel {
    interface Result {
        fun notImplemented()
    }
}
