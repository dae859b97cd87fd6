package unnamed;

/**
 * Texts of the chat page: the input bar's button labels and the quick phrases.
 */
public final class Labels {

    /**
     * Index i labels input-bar button i; only its first character is drawn.
     */
    public static final String[] names = {"表情", "短语", "字符表情", "多人聊天", "发短信", "定时短信", "群发短信"};

    public static final String[] phrases = {"你好！", "我在忙，稍后联系你。", "好的，没问题。", "谢谢！", "再见！"};
}
