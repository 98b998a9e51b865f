package com.belnotec.tools;

/**
 * The result of one server request, handed to the caller's Handler as msg.obj.
 * code is 0 when the request failed (no answer or an unreadable one); flag and msg come from
 * the reply, msg as text (an object or array as its JSON text).
 */
public class MsgTip {
    public int code;
    public int flag;
    public String msg = "";
}
