/*
 * Adapts the application's MessageSender callback to a MessageGetter. Each received message is
 * passed to the getter's onBroad and its result returned; when no getter is set, false is
 * returned.
 */
package kr.co.dortadex.fringej;

import java.util.ArrayList;

public class MessageSenderImpl implements FringeJApplication.MessageSender {
    private MessageGetter mGetter;
    
    public MessageSenderImpl(MessageGetter getter) {
        this.mGetter = getter;
    }
    
    @Override
    public boolean onReceived(String mid, String realMsg,
            ArrayList<Integer> poweredList) {
        return (mGetter != null) ? mGetter.onBroad(mid, realMsg, poweredList) : false;
    }

    public interface MessageGetter {
        public boolean onBroad(String mid, String realMsg, ArrayList<Integer> poweredList);
    };
}
