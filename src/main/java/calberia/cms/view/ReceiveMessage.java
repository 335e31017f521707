/*
 * Callback contract for handling a received pubsub item with its display target.
 */
package calberia.cms.view;

import org.jivesoftware.smackx.pubsub.PayloadItem;

public interface ReceiveMessage {
	 void MessageDeal(PayloadItem item, ShowMessage showMessage);
}
