package com.lorrarex.home.bean

/**
 * @ClassName:      ReadParagraphContent
 */
sealed class ReadParagraphContent(open val groupIndex: Int) { // 段落排序

    // 普通类型 content里面仅有一条数据
    data class OrdinaryContent(
        val content: ReadContent, // 内容
        override val groupIndex: Int // 段落排序
    ) : ReadParagraphContent(groupIndex)

    /**
     * Cached fields sit in the constructor, so they count in equals, hashCode and copy;
     * cachedTextSize -1 means no size cached yet.
     */
    data class OrdinaryContent2(
        val content: List<ReadContent>, // list中有三条数据 content 英文 、中文 、英音
        override val groupIndex: Int, // 段落排序
        var cachedSpannable: CharSequence? = null, // 用于存储预计算结果
        var cachedTextSize: Int = -1 // 用于存储预计算的文本大小
    ) : ReadParagraphContent(groupIndex)

    // 图片类型  英文、中文、图片混排
    data class ImageContent(
        val cover: String,
        val content: List<ReadContent>,
        override val groupIndex: Int // 段落排序
    ) : ReadParagraphContent(groupIndex)
}
