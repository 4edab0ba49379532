package bps.module.erm.component;

import bps.core.module.TimerListener;
import bps.module.erm.service.ERMNotificationService;

import java.util.Calendar;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class NotificationHandler implements TimerListener{

	@Autowired
	private ERMNotificationService ERNotificationService;

	@Override
	public boolean isTime(long currentTime) {
		Calendar cal = Calendar.getInstance();
		// Fires when the wall-clock minute is 0 or 30; currentTime is ignored, so true is returned
		// on every check made during that minute.
		return cal.get(Calendar.MINUTE) % 30 == 0;
	}

	@Override
	public void onTimer(long currentTime) {
		
	}

	@Override
	public boolean isInterruptable() {
		return true;
	}

	@Override
	public String getListenerName() {
		return "eRecruiting Notification Handler";
	}
	
}
