/*
 * On any broadcast it receives, schedules both app alarms again through Util: the daily learning
 * alarm using Def.NUM_DAY_ALARM_LEARN_DAILY and the favourite-word alarm.
 */
package com.jalnotia.americanenglish.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalnotia.americanenglish.common.Def;
import com.jalnotia.americanenglish.common.Util;

public class OnBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		//start alarm
		Util.setAlarmLearnDaily(context, Def.NUM_DAY_ALARM_LEARN_DAILY);
		Util.setAlarmLearnWordFav(context);
		
	}
}
