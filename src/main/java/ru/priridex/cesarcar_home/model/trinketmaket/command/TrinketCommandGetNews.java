/*
 * Fetches RSS news from the remote service and broadcasts only the first item on the login-screen
 * news action, also storing that item's description and link in preferences as the last news.
 * Nothing is written to local storage, and sendStartIntent always returns true.
 */
package ru.priridex.cesarcar_home.model.trinketmaket.command;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

import ru.priridex.cesarcar_home.data.dataprovider.DataProvider;
import ru.priridex.cesarcar_home.data.dataprovider.service.PreferencesService;
import ru.priridex.cesarcar_home.data.dataprovider.service.RemoteService;
import ru.priridex.cesarcar_home.model.RssNewsItem;

public class TrinketCommandGetNews implements TrinketCommand {
	private List<RssNewsItem> newsItems = null;
	
	@Override
	public void proccesCommand(Context context) {
		RemoteService remoteService = DataProvider.getInstance(context).getRemoteService();
		try {
			// An IOException or SAXException is only printed, leaving newsItems null when no
			// earlier fetch set it, so the result broadcast then carries no news.
			newsItems = remoteService.getNewsRss();
		} catch (IOException | SAXException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void proccesToLocalStorage(Context context) {		
	}

	@Override
	public boolean sendResultIntent(Context context) {
		Intent intent = new Intent("com.cesar.home.loginscreen.rssnews");
		if (newsItems != null) {
			if (newsItems.size() > 0) {
				PreferencesService service = DataProvider.getInstance(context).createPreferencesService(context);
				// Only the first item is kept; e.g. with three items fetched, items two and three
				// are neither stored nor broadcast.
				service.setLastNews(newsItems.get(0).getDescription(), newsItems.get(0).getLink());
				intent.putExtra("NEWS_EXTRA", newsItems.get(0));
			}
		}		
		
		// Sent even when nothing was fetched, so listeners still get a reply, just without
		// NEWS_EXTRA.
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);		
		return false;
	}

	@Override
	public void proccesHistory(Context context) {
	}

	@Override
	public String statusTextForIntent(Context context) {
		return null;
	}

	@Override
	public boolean sendStartIntent(Context context) {
		return true;
	}

}
