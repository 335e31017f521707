/*
 * Listens for chats opened by the remote side and forwards each message body to a handler named by
 * strings. For every incoming message with a body, it loads the named class, creates an instance
 * and invokes the named method with the chat participant and the body. The class and method are
 * looked up again on each message.
 */
package calberia.cms.chat;

import java.lang.reflect.Method;

import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message;

public class SingleChatListener implements ChatManagerListener{

	private String classes;
	private String method;
	public SingleChatListener(String classes,String method)
	{
		this.classes = classes;
		this.method= method;
	}
	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		// Chats this client created itself get no forwarding listener.
		if (!createdLocally){
			chat.addMessageListener(new ChatMessageListener() {
				  
				@Override
				public void processMessage(Chat chat, Message message) {
					System.out.println(message.toXML());
					if (message.getBody() != null) {
						try {
							// hand sender and body to the configured handler method
							Class<?> s_class = Class.forName(classes);
							// The target must be a public method taking (String, String) on a
							// class with a public no-argument constructor; any lookup or
							// invocation failure is printed and the message is dropped.
							Method s_method = s_class.getMethod(method,String.class,String.class);
							s_method.invoke(s_class.newInstance(),chat.getParticipant(),message.getBody());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

}
