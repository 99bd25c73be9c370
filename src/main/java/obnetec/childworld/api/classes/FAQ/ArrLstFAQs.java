/*
 * Holds FAQ entries and, when registered with the default event bus, replaces its contents from
 * each arrival event, then posts an update event.
 */
package obnetec.childworld.api.classes.FAQ;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collection;

import obnetec.childworld.eventbus.events.OnFAQDataArrived;
import obnetec.childworld.eventbus.events.OnFAQDataUpdate;

@SuppressWarnings("serial")
public class ArrLstFAQs extends ArrayList<ClsFAQ> {

	public ArrLstFAQs( int initialCapacity ){
		super( initialCapacity );
	}

	public ArrLstFAQs() {
	}

	public ArrLstFAQs( Collection<? extends ClsFAQ> collection ){
		super( collection );
	}

	public void onEvent( final OnFAQDataArrived FAQDataArrived ) {

		// A null event, null list or empty list leaves the current entries untouched and posts no
		// update.
		if( FAQDataArrived != null && FAQDataArrived.getArrLstFAQs() != null && FAQDataArrived.getArrLstFAQs().size() != 0 ) {
			clear();
			addAll( FAQDataArrived.getArrLstFAQs() );

			EventBus.getDefault().post( new OnFAQDataUpdate() );

		}
	}
}
