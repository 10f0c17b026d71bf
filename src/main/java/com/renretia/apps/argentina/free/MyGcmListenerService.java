/*
 * Firebase messaging service. For an incoming data message, it reads title and message, sets the
 * tournament Globals that Main also sets, and passes them to the Notifier. For a new token, it
 * sets those Globals again and registers push with the AR prefix.
 */
package com.renretia.apps.argentina.free;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.renretia.apps.footballgeneral.Globals;
import com.renretia.apps.footballgeneral.Notifier;

import java.util.Map;

public class MyGcmListenerService extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		try {
			Map<String, String> data = remoteMessage.getData();
			// A missing title or message key throws here, and that message is dropped silently.
			String title = data.get("title").toString();
			String message = data.get("message").toString();
			
			Globals.TournamentPrefix = "AR";
			Globals.InAppProductId = "3_months_ar";
			Globals.PackageIdForLive = 122;
						
			Notifier.receiveMessageNew(MyGcmListenerService.this, Main.class, title, message, new Downloader());
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onNewToken(final String token) {
		try {
	        Globals.TournamentPrefix = "AR";
	        Globals.InAppProductId = "3_months_ar";
    		Globals.HasSettingForPushLineup = false;
	        Globals.UseCup = true;
			Globals.UseEuro = false;
			Globals.UseInternational = false;
			Globals.PackageIdForLive = 122;
			Notifier.registerPush(this, Globals.TournamentPrefix);
		} catch (Exception e) {
		}
	}
}
