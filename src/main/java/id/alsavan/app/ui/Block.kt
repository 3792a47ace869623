package id.alsavan.app.ui

/**
 * Sealed and private, so a when over Block here can be exhaustive without else.
 */
private sealed interface Block {
    data class Heading(val text: String) : Block

    data class Paragraph(val text: String) : Block

    data class Bullet(val text: String) : Block

    /**
     * The number is kept as text, so step labels are shown exactly as given.
     */
    data class Step(
        val number: String,
        val text: String,
    ) : Block
}
