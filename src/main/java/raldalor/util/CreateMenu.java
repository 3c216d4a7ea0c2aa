/*
 * Builds an options menu for the activity it is given and runs the chosen item. The items open the
 * settings screen, the store page, the official site in an external browser, five pages through
 * Utility.useAppWebBrowser, or an exit prompt. The activity creates this object with itself, calls
 * addMenu when its menu is built and passes each selected item to jikkoMenu.
 */
package raldalor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.MenuItem;

import raldalor.skedaizukan.R;

public class CreateMenu {

	/**
	 * Item ids run consecutively from Menu.FIRST, so each case in jikkoMenu matches exactly one
	 * added item.
	 */
	public static final int MenuSettei      = Menu.FIRST;
	public static final int MenuGooglePlay  = Menu.FIRST + 1;
	public static final int MenuKoshikiSite = Menu.FIRST + 2;
	public static final int MenuSchedule    = Menu.FIRST + 3;
	public static final int MenuGoods       = Menu.FIRST + 4;
	public static final int MenuTicket      = Menu.FIRST + 5;
	public static final int MenuGekijo      = Menu.FIRST + 6;
	public static final int MenuAkushukai   = Menu.FIRST + 7;
	public static final int MenuFinish      = Menu.FIRST + 8;
	private Activity activity;

	public CreateMenu(Activity activity) {
		this.activity = activity;
	}

	public void addMenu(Menu menu) {
		// Every item uses group 0 and order 0, so the items appear in the order they are added.
		menu.add(0, MenuSettei, 0, R.string.menu_settei);
		menu.add(0, MenuGooglePlay, 0, R.string.menu_google_play);
		menu.add(0, MenuKoshikiSite, 0, R.string.menu_koshiki_site);
		menu.add(0, MenuSchedule, 0, R.string.menu_schedule);
		menu.add(0, MenuGoods, 0, R.string.menu_goods);
		menu.add(0, MenuTicket, 0, R.string.menu_ticket);
		menu.add(0, MenuGekijo, 0, R.string.menu_akbgekijo);
		menu.add(0, MenuAkushukai, 0, R.string.menu_akushukai);
		menu.add(0, MenuFinish, 0, R.string.app_finish);
	}
	
	public boolean jikkoMenu(MenuItem item) {
		switch (item.getItemId()) {
		case MenuSettei:
			Intent intent= new Intent(activity, SetteiList.class);
			activity.startActivity(intent);
			// Only the settings item reports the selection as handled; every other branch, and any
			// unknown id, acts and then reaches return false.
			return true;
		case MenuGooglePlay:
			Utility.moveGooglePlay(activity);
			break;
		case MenuKoshikiSite:
			// The official site opens through ACTION_VIEW, which leaves the choice of app to the
			// system, unlike the pages below.
			Uri uri = Uri.parse(activity.getString(R.string.koshiki_site_url));
			Intent i = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(i);
			break;
		case MenuSchedule:
			Utility.useAppWebBrowser(activity.getString(R.string.schedule_url), activity);
			break;
		case MenuGoods:
			Utility.useAppWebBrowser(activity.getString(R.string.goods_url), activity);
			break;
		case MenuTicket:
			Utility.useAppWebBrowser(activity.getString(R.string.ticket_url), activity);
			break;
		case MenuGekijo:
			Utility.useAppWebBrowser(activity.getString(R.string.gekijo_url), activity);
			break;
		case MenuAkushukai:
			Utility.useAppWebBrowser(activity.getString(R.string.akushukai_url), activity);
			break;
		case MenuFinish:
			dofinish();
			break;
		}
		
		return false;
	}

	private void dofinish() {
		new AlertDialog.Builder(activity)
		.setTitle(activity.getString(R.string.end_conf_title))
		.setMessage(activity.getString(R.string.end_conf_msg))
		.setCancelable(false)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				// Sets RESULT_OK with an empty intent before finishing, so a caller that started
				// this activity for a result can tell it was closed from the menu.
				activity.setResult(Activity.RESULT_OK, intent);
				activity.finish();
			}
		})
		.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		}).show();
		
	}
}
