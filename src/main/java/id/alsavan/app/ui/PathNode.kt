package id.alsavan.app.ui

// Node of a path diagram at (x, y); flags mark outcome and risky nodes.
data class PathNode(val key: String, val label: String, val x: Float, val y: Float, val outcome: Boolean, val risky: Boolean)
