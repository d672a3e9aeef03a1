package com.galridex.reader.entities;

import java.util.Date;

/** One message of an item's live chat (a document of chats/{itemId}/messages): its id, time, text and author. */
public class ChatMessage {
    private String id;
    private Date date;
    private String txt;
    private String uname;
    private String uid;

    public String getId() { return id; }

    public void setId(String id) { this.id = id; }

    public Date getDate() { return date; }

    public void setDate(Date date) { this.date = date; }

    public String getTxt() { return txt; }

    public void setTxt(String txt) { this.txt = txt; }

    public String getUname() { return uname; }

    public void setUname(String uname) { this.uname = uname; }

    public String getUid() { return uid; }

    public void setUid(String uid) { this.uid = uid; }
}
