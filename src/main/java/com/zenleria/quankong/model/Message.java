package com.zenleria.quankong.model;

/**
 * Chat message to send. Its type picks one-to-one chat (1) or chat room (2), and it carries a
 * target user and the text.
 */
public class Message {

    public static int TYPE_C2C_TEXT = 1; //   C2C即一对一聊天

    public static int TYPE_GROUP_TEXT = 2; //   聊天室

    public int type;
    public String userid; //会话发给谁，谁聊天时就填谁,其余时候留空即可
    public String text;
}
