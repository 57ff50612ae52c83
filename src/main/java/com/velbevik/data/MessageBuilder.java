package com.velbevik.data;

/** The title and text handed to the text editor screen, and the text it hands back. */
public final class MessageBuilder {
    /**
     * One shared instance. The editor and its caller pass text through these public fields, so a
     * second caller overwrites what the first left.
     */
    private static final MessageBuilder INSTANCE = new MessageBuilder();

    /** String resource of the editor's title. */
    public int titleRes;
    public String text;

    private MessageBuilder() {
    }

    public static MessageBuilder getInstance() {
        return INSTANCE;
    }
}
