// Stand-in for the container SDK internal class com.solmetro.gd.icctransport.MessageSender (not served by any registry).
package com.solmetro.gd.icctransport;

public class MessageSender {
}
