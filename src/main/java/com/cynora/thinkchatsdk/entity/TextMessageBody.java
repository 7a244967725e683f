/*
 * Text message body: the message text.
 */
package com.cynora.thinkchatsdk.entity;

public class TextMessageBody extends BaseMessageBody {
    private static final long serialVersionUID = 1L;
    private String mContent = "";

    /**
     * The only constructor, and there is no setter, so the text is fixed once built; null replaces
     * the "" default.
     */
    public TextMessageBody(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }
}
