/*
 * One message as plain strings: id, title, content, add time and read flag.
 */
package com.melvibex.YSMall.bean;

/**
 * 消息（User@userMessages 的 data[]，User@popMsg 的 pop_msgs[]）。read_status "1" 为已读。
 */
public class Message {
    private String msg_id;
    private String msg_title;
    private String msg_content;
    private String msg_add_time;
    private String read_status;

    public String getMsg_id() {
        return msg_id;
    }

    public String getMsg_title() {
        return msg_title;
    }

    public String getMsg_content() {
        return msg_content;
    }

    public String getMsg_add_time() {
        return msg_add_time;
    }

    public String getRead_status() {
        return read_status;
    }

    /**
     * The only setter, so read_status is the one field code can change after parsing; "1" marks
     * the message read.
     */
    public void setRead_status(String read_status) {
        this.read_status = read_status;
    }
}
