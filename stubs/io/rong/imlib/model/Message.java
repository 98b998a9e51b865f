// Stand-in for RongCloud's Message: an incoming chat message (no content is modelled).
package io.rong.imlib.model;

public class Message {
}
