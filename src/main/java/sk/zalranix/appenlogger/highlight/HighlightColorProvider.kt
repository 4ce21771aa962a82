package sk.zalranix.appenlogger.highlight

/**
 * Color provider for syntax highlighting.
 */
interface HighlightColorProvider {
    /**
     * Color for attribute names.
     */
    val attrColor: Int

    /**
     * Color for attribute values.
     */
    val attrValueColor: Int

    /**
     * Color for string values.
     */
    val stringColor: Int

    /**
     * Color for number values.
     */
    val numberColor: Int

    /**
     * Color for variable names.
     */
    val variableColor: Int

    /**
     * Color for keywords.
     */
    val keywordColor: Int

    /**
     * Color for comments.
     */
    val commentColor: Int
}
