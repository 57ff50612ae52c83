/*
 * Receives an intent whose int extra "action" picks one of two jobs: 111 saves the message held in
 * a nested Intent extra into the "notif" RouteDao store, and 110 reads every stored row back and
 * sends each one as an ordered broadcast on the "com.velbevik.dl" action. The final receiver of
 * each ordered broadcast deletes that row when the result code is non-zero, and once no rows
 * remain it sets the preference "has_message_nis" to false. Any other action value, including the
 * default -1 when the extra is absent, does nothing.
 */
package com.velbevik.dao.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.velbevik.dao.RouteDao;
import com.velbevik.util.AppPreferences;

public class NotificationIntentService extends BroadcastReceiver {

        /**
         * One Intent instance is refilled for every row, so each putExtra overwrites the previous
         * row's value under the same key.
         */
        private Intent broadcastIntent = new Intent("com.velbevik.dl");
	
	@Override
        public void onReceive(Context context, Intent intent) {
		RouteDao dao = null;
		try {
			switch (intent.getIntExtra("action", -1)) {
            		case 110:
	            		// broadcast every stored message again
	            		dao = new RouteDao(context, "notif");
	            		Cursor cq = dao.queryMessages();
				while(cq!= null && cq.moveToNext()){
		            			broadcastIntent.putExtra("mode", cq.getInt(cq.getColumnIndex("BROADCAST_MODE")));
		            			broadcastIntent.putExtra("BRODCAST_INFO_BUNDLE_TITLE", cq.getString(cq.getColumnIndex("TITLE")));
		            			// Copied into a local so the anonymous result receiver can capture
		            			// it and later delete exactly this row.
		            			int notificationId = cq.getInt(cq.getColumnIndex("NOTIFICATION_ID"));
		            			broadcastIntent.putExtra("BRODCAST_INFO_NOTIFICATION_ID", notificationId);
		            			broadcastIntent.putExtra("BRODCAST_INFO_INTENT", cq.getString(cq.getColumnIndex("BUNDLE")));
		            			// The initial result code 0 means the row is kept unless some
		            			// receiver in the chain sets a non-zero code.
		            			context.sendOrderedBroadcast(broadcastIntent, null, new BroadcastReceiver(){
		            		    @Override
		            		    public final void onReceive(Context context, Intent intent) {
		            		        // delete the message once a receiver has set a result code
		            		        if(getResultCode() != 0){
		            		            RouteDao dao = null;
		            		            try{
		            		                dao = new RouteDao(context, "notif");
		            		                dao.deleteMessage(notificationId);
		            		                // Re-queries after the delete to check whether any
		            		                // messages remain.
		            		                Cursor cq = dao.queryMessages();	
		            		                if(cq.getCount() == 0){
		        						AppPreferences.getInstance(context).putBoolean("has_message_nis", false);
		        					}
		            		                cq.close();
		            		            }catch(Exception ex){
		            		                
		            		            }finally{
		            		                if(dao != null){
		            		                    dao.close();
		            		                }
		            		            }
		            		        }
		            		    }

		            			}, null, 0, null, null);
				}
				if (cq != null) {
					cq.close();
				}
				dao.close();
	            		break;
            		case 111:
            			// store the message carried by the intent
            			try {
	            			dao = new RouteDao(context, "notif");
	            			// Stores the nested intent's extras under the same keys the 110 case
	            			// later sends, with -1 for missing ints.
	            			Intent message = (Intent) intent.getParcelableExtra("BRODCAST_INFO_INTENT");
	            			dao.saveMessage(message.getIntExtra("BRODCAST_INFO_NOTIFICATION_ID", -1), message.getIntExtra("mode", -1), message.getStringExtra("BRODCAST_INFO_BUNDLE_TITLE"), message.getStringExtra("BRODCAST_INFO_INTENT"));
            			}finally {
	            			if (dao != null) {
	            				dao.close();
	            			}
            			}
            			break;
            		}
    		}catch(Exception e){
    		}
    }
	
}
